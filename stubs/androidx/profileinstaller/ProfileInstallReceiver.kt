// Stands in for the profile installer's broadcast receiver.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {}
}
