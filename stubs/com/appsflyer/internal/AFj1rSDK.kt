// Stand-in for an AppsFlyer SDK internal class (ad SDK): runs the task it is handed.
package com.appsflyer.internal

import android.content.Context

class AFj1rSDK {
    companion object {
        @JvmStatic
        fun c(sdk: AFj1rSDK, context: Context, runnable: Runnable, extra: AFd1zSDK): Any? {
            runnable.run()
            return null
        }
    }
}
