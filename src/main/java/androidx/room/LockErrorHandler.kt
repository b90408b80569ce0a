package androidx.room

/**
 * Lock failure handler: kind 0 fails with the path it could not lock.
 */
class LockErrorHandler(@JvmField val path: String, @JvmField val kind: Int) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        if (kind == 0) {
            throw IllegalStateException("Unable to lock file: '$path'.", error)
        }
    }
}
