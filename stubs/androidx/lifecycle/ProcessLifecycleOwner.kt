// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is AAR only): STARTED while an activity is.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val registry = Registry(this)
    override val lifecycle: Lifecycle get() = registry
    private var startedActivities = 0

    private class Registry(private val owner: LifecycleOwner) : Lifecycle() {
        private val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()
        private var state = State.CREATED
        override val currentState: State get() = state

        // A new observer is brought up to the current state, as the real registry does.
        override fun addObserver(observer: LifecycleObserver) {
            if (observers.containsKey(observer)) return
            val eventObserver = Lifecycling.lifecycleEventObserver(observer)
            observers[observer] = eventObserver
            var at = State.INITIALIZED
            while (at < state) {
                val event = Event.upFrom(at)!!
                eventObserver.onStateChanged(owner, event)
                at = event.targetState
            }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun moveTo(target: State) {
            while (state != target) {
                val event = (if (state < target) Event.upFrom(state) else Event.downFrom(state))!!
                state = event.targetState
                observers.values.toList().forEach { it.onStateChanged(owner, event) }
            }
        }
    }

    private inner class Tracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (startedActivities++ == 0) registry.moveTo(Lifecycle.State.STARTED)
        }

        override fun onActivityStopped(activity: Activity) {
            // Drops to CREATED as soon as the last activity stops, while the library's owner waits
            // a short delay first, so that a configuration change does not report the app as
            // stopped.
            if (--startedActivities == 0) registry.moveTo(Lifecycle.State.CREATED)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        /**
         * Resume and pause are ignored, so this owner never reaches RESUMED, unlike the library's,
         * which follows them.
         */
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private val owner = ProcessLifecycleOwner()
        private var application: Application? = null

        @JvmStatic
        fun get(): LifecycleOwner = owner

        /** Follows the application's activities from now on. */
        fun init(app: Application) = synchronized(this) {
            if (application !== app) {
                application = app
                app.registerActivityLifecycleCallbacks(owner.Tracker())
            }
        }
    }
}
