package fonts

import android.graphics.Typeface

/**
 * A font load's outcome: status 0 with the typeface, or a failure status.
 */
class TypefaceResult(val status: Int, val typeface: Typeface?)
