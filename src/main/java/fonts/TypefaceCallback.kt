package fonts

import android.graphics.Typeface

interface TypefaceCallback {
    fun onTypeface(typeface: Typeface)

    fun onTypefaceFailed(reason: Int)
}
