package androidx.concurrent.futures

/**
 * Throwable that leaves its stack trace unfilled for kinds 0 and 1.
 */
class KindThrowable(message: String?, @JvmField val kind: Int) : Throwable(message) {
  /**
   * Kind 2 keeps the full stack trace.
   */
  constructor(message: String) : this(message, 2)

  init {
    // The superclass constructor asked for the stack trace before the kind was set.
    if (kind != 0 && kind != 1) super.fillInStackTrace()
  }

  /**
   * Kinds 0 and 1 skip stack capture and return themselves unchanged.
   */
  override fun fillInStackTrace(): Throwable = when(kind) {
    1, 0 -> synchronized(this) { this }
    else -> super.fillInStackTrace()
  }
}
