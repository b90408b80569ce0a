package app.sync

import android.content.Context
import java.util.UUID

/**
 * Start settings: the server's address ([baseUrl]), and what the platform tells about itself.
 */
class SdkSettings(
    val baseUrl: String,
    val deviceIdProvider: () -> String,
    val osName: String = "Android",
    val traceRouteEnabled: Boolean = false,
) {
    /** The device id is made once and kept in the app's preferences. */
    constructor(context: Context, baseUrl: String) : this(baseUrl, {
        val prefs = context.getSharedPreferences("xpoint-sdk", Context.MODE_PRIVATE)
        synchronized(SdkSettings::class.java) {
            prefs.getString("device-id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("device-id", it).commit()
            }
        }
    })
}
