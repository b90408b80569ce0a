package androidx.room

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import clip.ClipBuilder
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Holds one value in b: a success callback that onSuccess forwards to, a font callback, an input
 * content info, or (second constructor) the platform content builder used from API 31.
 */
class r0_2(@JvmField val b: Any?) : OnSuccessListener<Any?>, ClipBuilder {

    constructor(clip: ClipData, source: Int) : this(ContentInfo.Builder(clip, source))

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (b as (Any?) -> Any?).invoke(result)
    }

    override fun setLink(link: Uri?) {
        (b as ContentInfo.Builder).setLinkUri(link)
    }

    override fun setExtras(extras: Bundle?) {
        (b as ContentInfo.Builder).setExtras(extras)
    }

    override fun build(): Any = (b as ContentInfo.Builder).build()
}
