/*
 * Checks that DeprecatedEventConfig loads deprecated event names and parameters from the app's
 * settings JSON, replacing what was there, and that filterEvents drops deprecated events only
 * while enabled is true.
 */
package app.events

import analytics.LoggedEvent
import internal.AppSettings
import internal.AppSettingsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import sdk.SdkSettings

class DeprecatedEventConfigTest {
    @Test
    fun loadsDeprecatedNamesAndParametersThenFiltersWhenEnabled() {
        SdkSettings.setAppId("dec")
        val settings = AppSettings()
        // old is a deprecated event; e2 only lists p as a deprecated parameter, so it goes into
        // events, not deprecatedEvents.
        settings.deprecatedEventsConfig = "{\"old\":{\"is_deprecated_event\":true},\"e2\":{\"deprecated_param\":[\"p\"]}}"
        AppSettingsManager.setSettings("dec", settings)
        // A leftover entry that loading must clear, since events ends up holding only e2.
        DeprecatedEventConfig.events.add(DeprecatedEvent("stale", emptyList()))
        DeprecatedEventConfig.loadDeprecatedEvents()
        assertEquals(setOf("old"), DeprecatedEventConfig.deprecatedEvents)
        assertEquals(listOf("e2" to listOf("p")), DeprecatedEventConfig.events.map { it.eventName to it.params })

        val list = arrayListOf(LoggedEvent("old"), LoggedEvent("new"))
        DeprecatedEventConfig.enabled = false
        DeprecatedEventConfig.filterEvents(list)
        assertEquals(2, list.size)
        DeprecatedEventConfig.enabled = true
        DeprecatedEventConfig.filterEvents(list)
        assertEquals(listOf(LoggedEvent("new")), list)
    }
}
