package recreation

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Watches an activity being recreated; token is the activity's token once it is known.
open class LifecycleCheckCallbacks : Application.ActivityLifecycleCallbacks {
    @Volatile
    var token: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
