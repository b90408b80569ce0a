package clip

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

// Content builder for API levels before 31: the result is this builder's own snapshot.
class LegacyClipBuilder(val flags: Int) : ClipBuilder {
    lateinit var clip: ClipData
    var source: Int = 0
    @JvmField var link: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setLink(link: Uri?) {
        this.link = link
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = LegacyClipBuilder(flags).also {
        it.clip = clip
        it.source = source
        it.link = link
        it.extras = extras
    }
}
