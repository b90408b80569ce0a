// Stand-in for androidx.core's font-loading callback (AAR-only): receives a loaded typeface.
package fonts

import android.graphics.Typeface

abstract class TypefaceCallback {
    abstract fun onTypeface(typeface: Typeface)
}
