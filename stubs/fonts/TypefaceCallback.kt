// Stand-in for the font loader's callback.
package fonts

import android.graphics.Typeface

abstract class TypefaceCallback {
    abstract fun onTypeface(typeface: Typeface)

    abstract fun onTypefaceFailed(reason: Int)
}
