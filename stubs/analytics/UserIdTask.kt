// Stand-in for the user-id write task: sets the id and stores it under the store's key.
package analytics

import android.preference.PreferenceManager
import sdk.SdkSettings

class UserIdTask(val userId: String?, val kind: Int) : Runnable {
    override fun run() {
        val lock = AnalyticsUserIdStore.lock.writeLock()
        lock.lock()
        try {
            AnalyticsUserIdStore.userId = userId
            PreferenceManager.getDefaultSharedPreferences(SdkSettings.getContext()).edit()
                .putString("com.facebook.appevents.AnalyticsUserIDStore.userID", userId).apply()
        } finally {
            lock.unlock()
        }
    }
}
