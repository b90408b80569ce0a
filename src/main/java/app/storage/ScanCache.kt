package app.storage

import java.util.concurrent.atomic.AtomicReference

// One atomic value.
class ScanCache<T>(initial: T) {
    val reference: AtomicReference<T> = AtomicReference(initial)
}
