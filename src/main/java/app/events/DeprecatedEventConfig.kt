package app.events

import e5.t_2
import analytics.f_2
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONObject
import y5.h0_2
import y5.v_2

object DeprecatedEventConfig {
    val events = ArrayList<DeprecatedEvent>()
    val deprecatedEvents: MutableSet<String> = HashSet()

    var enabled: Boolean = false

    @Synchronized
    fun loadDeprecatedEvents() {
        if (d6.a_2.b(this)) {
            return
        }
        try {
            val settings = v_2.k(t_2.b(), false)
            val eventConfigs = settings?.l
            // A missing or empty setting leaves the previously loaded events untouched.
            if (eventConfigs != null && eventConfigs.isNotEmpty()) {
                val json = JSONObject(eventConfigs)
                // clear current list before loading new deprecated events settings
                events.clear()
                val eventNames = json.keys()
                while (eventNames.hasNext()) {
                    val eventName = eventNames.next()
                    val eventJO = json.getJSONObject(eventName)
                    // A non-object value makes getJSONObject throw; the catch below then ends the
                    // load, keeping the entries read so far.
                    if (eventJO == null) {
                        continue
                    }
                    // A wholly deprecated event is recorded by name only and gets no parameter
                    // entry.
                    if (eventJO.optBoolean("is_deprecated_event")) {
                        deprecatedEvents.add(eventName)
                        continue
                    }
                    val array = eventJO.optJSONArray("deprecated_param")
                    // Events without a deprecated_param array are still listed, with an empty
                    // parameter list.
                    val deprecatedEvent = DeprecatedEvent(eventName, ArrayList())
                    if (array != null) {
                        deprecatedEvent.params = h0_2.f(array)
                    }
                    events.add(deprecatedEvent)
                }
            }
        } catch (e: Exception) {
            // Do nothing
        } catch (e: Throwable) {
            d6.a_2.a(this, e)
        }
    }

    @JvmStatic
    fun filterEvents(eventsToSend: ArrayList<f_2>) {
        if (d6.a_2.b(DeprecatedEventConfig::class.java)) {
            return
        }
        try {
            if (enabled) {
                // Removal goes through the iterator so the list can shrink during the loop;
                // nothing is removed unless enabled is set.
                val it2 = eventsToSend.iterator()
                while (it2.hasNext()) {
                    val event = it2.next()
                    if (deprecatedEvents.contains(event.e)) {
                        it2.remove()
                    }
                }
            }
        } catch (e: Throwable) {
            d6.a_2.a(DeprecatedEventConfig::class.java, e)
        }
    }
}
