package app.storage

import java.util.concurrent.atomic.AtomicReference

/**
 * A single atomic value. Callers reach the one reference under the names they use for it.
 */
class ScanCache<T>(initial: T) {
    val reference = AtomicReference(initial)

    val value: AtomicReference<T> get() = reference
    val state: AtomicReference<T> get() = reference
    val pending: AtomicReference<T> get() = reference
    val ref: AtomicReference<T> get() = reference

    fun get(): T = reference.get()

    fun set(newValue: T) = reference.set(newValue)
}
