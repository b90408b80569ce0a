package input

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

// Rich content offered by a keyboard: its URI, description and optional link.
open class ContentInfo(
    private val contentUri: Uri,
    val description: ClipDescription,
    private val link: Uri?,
) {
    // The platform's form of the same content (API 25+), made when first asked for
    private val platformInfo by lazy { InputContentInfo(contentUri, description, link) }

    // Asks for read access before the content is used.
    open fun prepare() = platformInfo.requestPermission()

    open fun toParcelable(): Any? = platformInfo

    fun getContentUri(): Uri = contentUri

    fun getLink(): Uri? = link
}
