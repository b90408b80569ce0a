package input

import android.content.ClipDescription
import android.net.Uri

// Rich content offered by a keyboard: its URI, description and optional link.
open class ContentInfo(
    private val contentUri: Uri,
    val description: ClipDescription,
    private val link: Uri?,
) {
    // Asks for read access before the content is used.
    open fun prepare() {}

    open fun toParcelable(): Any? = null

    fun getContentUri(): Uri = contentUri

    fun getLink(): Uri? = link
}
