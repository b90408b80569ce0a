package clip

import android.net.Uri
import android.os.Bundle

// Builds the content a view receives from a clip.
interface ClipBuilder {
    fun setLink(link: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): Any
}
