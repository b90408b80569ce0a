// Stand-in for the work library's constraint tracker: hands its state to listeners.
package androidx.work.impl.constraints.trackers

class ConstraintTracker<T>(var currentState: T) {
    interface Listener<T> {
        fun onConstraintChanged(newValue: T)
    }

    companion object {
        @JvmStatic
        fun notifyListeners(listeners: List<*>, tracker: ConstraintTracker<*>) {
            for (listener in listeners) {
                @Suppress("UNCHECKED_CAST")
                (listener as Listener<Any?>).onConstraintChanged(tracker.currentState)
            }
        }
    }
}
