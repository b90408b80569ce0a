package loading

import androidx.room.r0_2
import fonts.TypefaceCallback

/**
 * Tells the callback held in holder.b that the font failed with status.
 */
class FailureCallbackTask(val holder: r0_2, val status: Int) : Runnable {
    override fun run() {
        (holder.b as TypefaceCallback?)?.onTypefaceFailed(status)
    }
}
