package androidx.room

/**
 * Holds the callback b that results are handed to.
 */
class r0_2(@JvmField val b: Any?)
