/*
 * Loads a JSON map keyed by event name from the app's settings into two collections, and drops
 * queued events whose names are marked deprecated. loadDeprecatedEvents fills deprecatedEvents and
 * events. filterEvents reads only deprecatedEvents and enabled, so it removes nothing until names
 * have been loaded and enabled is true.
 */
package app.events

import analytics.LoggedEvent
import internal.AppSettingsManager
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONObject

object DeprecatedEventConfig {
    /**
     * Events that are not wholly deprecated, each paired with its deprecated_param names.
     */
    val events = ArrayList<DeprecatedEvent>()
    val deprecatedEvents: MutableSet<String> = HashSet()

    @JvmField
    var enabled: Boolean = false

    @Synchronized
    fun loadDeprecatedEvents() {
        if (safety.CrashGuard.isDisabled(this)) {
            return
        }
        try {
            val settings = AppSettingsManager.getSettings(sdk.SdkSettings.getAppId(), false)
            val eventConfigs = settings?.deprecatedEventsConfig
            // A null or empty config string leaves both collections as they were.
            if (eventConfigs != null && eventConfigs.isNotEmpty()) {
                val json = JSONObject(eventConfigs)
                // clear current list before loading new deprecated events settings
                events.clear()
                val eventNames = json.keys()
                while (eventNames.hasNext()) {
                    val eventName = eventNames.next()
                    val eventJO = json.getJSONObject(eventName)
                    if (eventJO == null) {
                        continue
                    }
                    // Example:
                    // {"a":{"is_deprecated_event":true},"b":{"deprecated_param":["x","y"]}} adds a
                    // to deprecatedEvents and DeprecatedEvent(b, [x, y]) to events.
                    if (eventJO.optBoolean("is_deprecated_event")) {
                        deprecatedEvents.add(eventName)
                        continue
                    }
                    val array = eventJO.optJSONArray("deprecated_param")
                    val deprecatedEvent = DeprecatedEvent(eventName, ArrayList())
                    if (array != null) {
                        deprecatedEvent.params = (0 until array.length()).map { array.getString(it) }
                    }
                    events.add(deprecatedEvent)
                }
            }
        } catch (e: Exception) {
            // Do nothing
        } catch (e: Throwable) {
            // Only non-Exception throwables reach here. An Exception such as a parse error ends
            // the loop silently and keeps the entries added before it.
            safety.CrashGuard.handle(this, e)
        }
    }

    @JvmStatic
    fun filterEvents(eventsToSend: ArrayList<LoggedEvent>) {
        if (safety.CrashGuard.isDisabled(DeprecatedEventConfig::class.java)) {
            return
        }
        try {
            if (enabled) {
                // Removing through the iterator lets the list be changed during the walk without a
                // ConcurrentModificationException.
                val it2 = eventsToSend.iterator()
                while (it2.hasNext()) {
                    val event = it2.next()
                    if (deprecatedEvents.contains(event.name)) {
                        it2.remove()
                    }
                }
            }
        } catch (e: Throwable) {
            safety.CrashGuard.handle(DeprecatedEventConfig::class.java, e)
        }
    }
}
