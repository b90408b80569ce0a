package loading

import androidx.room.ValueHolder
import fonts.TypefaceCallback

/**
 * Tells the callback held in holder.value that the font failed with status.
 */
class FailureCallbackTask(val holder: ValueHolder, val status: Int) : Runnable {
    override fun run() {
        (holder.value as TypefaceCallback?)?.onTypefaceFailed(status)
    }
}
