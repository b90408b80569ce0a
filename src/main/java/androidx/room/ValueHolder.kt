package androidx.room

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import clip.ClipBuilder
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Holds one value: a success callback that onSuccess forwards to, a font callback, an input
 * content info, or (second constructor) the platform content builder used from API 31.
 */
class ValueHolder(@JvmField val value: Any?) : OnSuccessListener<Any?>, ClipBuilder {

    constructor(clip: ClipData, source: Int) : this(ContentInfo.Builder(clip, source))

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (value as (Any?) -> Any?).invoke(result)
    }

    override fun setLink(link: Uri?) {
        (value as ContentInfo.Builder).setLinkUri(link)
    }

    override fun setExtras(extras: Bundle?) {
        (value as ContentInfo.Builder).setExtras(extras)
    }

    override fun build(): Any = (value as ContentInfo.Builder).build()
}
