/*
 * Robolectric tests for TaskDispatcher, whose integer constructor argument picks which feature
 * onStateChanged configures, or what invoke, run and createExtractor do. Each test mutates one
 * AppSettings registered under app id "app" and then reads static flags and fields of the affected
 * managers and registrars. Because those are global, a test resets a value itself when it needs a
 * known start.
 */
package analytics

import android.preference.PreferenceManager
import android.view.View
import androidx.media3.decoder.flac.FlacExtractor
import androidx.media3.decoder.flac.FlacLibrary
import androidx.media3.decoder.midi.MidiExtractor
import app.events.DeprecatedEventConfig
import filters.EventFilter
import filters.ParameterFilter
import filters.ProtectedModeManager
import filters.RedactionFilter
import instrument.InstrumentManager
import internal.AppSettings
import internal.AppSettingsManager
import internal.Utility
import java.util.concurrent.ExecutorService
import kotlin.test.assertFailsWith
import matching.MatchingManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlaybackException
import player.PlayerListener
import sandbox.TriggerRegistrar
import sdk.GraphRequest
import sdk.HttpMethod
import sdk.SdkSettings
import tasks.IndexedTask

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    /**
     * One settings object is registered before each test, so tests switch features by mutating it
     * rather than registering again.
     */
    private val settings = AppSettings()

    @Before
    fun setUp() {
        SdkSettings.setContext(RuntimeEnvironment.getApplication())
        SdkSettings.setAppId("app")
        // Stored under the same app id set just above.
        AppSettingsManager.setSettings("app", settings)
    }

    @Test
    fun eventFilterTakesNamesAndEnablesOnlyWhenSomeAreKnown() {
        // EventFilter is global, so its flag and names are reset before the checks.
        EventFilter.enabled = false
        EventFilter.eventNames = HashSet()
        settings.eventFilterConfig = JSONArray()
        // An empty config leaves the filter off even with state true.
        TaskDispatcher(0).onStateChanged(true)
        assertFalse(EventFilter.enabled)
        settings.eventFilterConfig = JSONArray(listOf("a"))
        // State false leaves it off even though a name is now configured.
        TaskDispatcher(0).onStateChanged(false)
        assertFalse(EventFilter.enabled)
        TaskDispatcher(0).onStateChanged(true)
        // With state true and one name, the names are taken into EventFilter and it is enabled.
        assertEquals(setOf("a"), EventFilter.eventNames)
        assertTrue(EventFilter.enabled)
    }

    @Test
    fun redactionFilterIsOffWhenBothRuleListsAreEmpty() {
        // Starting from on shows that mode 2 turns the filter off when no rules are configured.
        RedactionFilter.enabled = true
        TaskDispatcher(2).onStateChanged(true)
        assertFalse(RedactionFilter.enabled)
        // A single secondary rule is enough to enable it.
        settings.secondaryRedactionRules = JSONArray(listOf("r"))
        TaskDispatcher(2).onStateChanged(true)
        assertTrue(RedactionFilter.enabled)
    }

    @Test
    fun triggerUrlIsBuiltFromTheDomain() {
        SdkSettings.domain = "example.org"
        TaskDispatcher(4).onStateChanged(true)
        assertTrue(TriggerRegistrar.enabled)
        assertEquals("https://www.example.org/privacy_sandbox/mobile/register/trigger", TriggerRegistrar.triggerUrl)
        // The registrar's client must hold the application context.
        assertEquals(RuntimeEnvironment.getApplication(), TriggerRegistrar.client!!.context)
    }

    @Test
    fun protectedModeParsesRulesOrClearsThemForAnEmptyConfig() {
        // The rules arrive as a JSON array string; an empty string clears them to null while the
        // manager stays enabled.
        settings.rulesConfig = "[\"r1\",\"r2\"]"
        TaskDispatcher(7).onStateChanged(true)
        assertEquals(listOf("r1", "r2"), ProtectedModeManager.rules)
        settings.rulesConfig = ""
        TaskDispatcher(7).onStateChanged(true)
        assertNull(ProtectedModeManager.rules)
        assertTrue(ProtectedModeManager.enabled)
    }

    @Test
    fun otherFeaturesReachTheirStandIns() {
        settings.parameterFilterConfig = JSONArray(listOf("p"))
        TaskDispatcher(1).onStateChanged(true)
        assertTrue(ParameterFilter.enabled)

        // Sent requests are recorded globally, so the list is cleared to check that mode 3 sends
        // exactly one.
        GraphRequest.sent.clear()
        TaskDispatcher(3).onStateChanged(true)
        val request = GraphRequest.sent.single()
        // The path is the app id followed by "/cloudbridge_settings", sent with GET, and its
        // callback kind is asserted as 1.
        assertEquals("app/cloudbridge_settings", request.graphPath)
        assertEquals(HttpMethod.GET, request.httpMethod)
        assertEquals(1, request.callback!!.kind)

        // The start count is read first so mode 5 is checked for exactly one more start.
        val starts = InstrumentManager.starts
        TaskDispatcher(5).onStateChanged(true)
        assertEquals(starts + 1, InstrumentManager.starts)
        TaskDispatcher(6).onStateChanged(true)
        // Mode 6 sets the matching manager's enabled flag.
        assertTrue(MatchingManager.enabled.get())

        // Case 8 switches the deprecated-event filter on and loads its settings.
        settings.deprecatedEventsConfig = "{\"gone\":{\"is_deprecated_event\":true}}"
        TaskDispatcher(8).onStateChanged(true)
        assertTrue(DeprecatedEventConfig.enabled)
        assertTrue("gone" in DeprecatedEventConfig.deprecatedEvents)

        TaskDispatcher(9).onStateChanged(true)
        // Mode 9 hands over a background task whose index is asserted as 16.
        assertEquals(16, (Utility.lastBackground as IndexedTask).index)
    }

    @Test
    fun listenerEventsViewsAndExtractors() {
        val errors = mutableListOf<PlaybackException>()
        // Mode 18 reports one PlaybackException of type 2 and error code 1003 whose cause carries
        // the release timeout message.
        TaskDispatcher(18).invoke(object : PlayerListener {
            override fun onPlayerError(error: PlaybackException) { errors.add(error) }
        })
        assertEquals(2, errors.single().type)
        assertEquals(1003, errors.single().errorCode)
        assertEquals("Player release timed out.", errors.single().cause!!.message)
        // Mode 19 fails with NullPointerException on a null listener.
        assertFailsWith<NullPointerException> { TaskDispatcher(19).invoke(null) }

        val view = View(RuntimeEnvironment.getApplication())
        // Focusable in touch mode lets requestFocus succeed below.
        view.isFocusableInTouchMode = true
        // run answers false until the view actually has focus, then true.
        assertFalse(TaskDispatcher(0).run(view))
        view.requestFocus()
        assertTrue(TaskDispatcher(0).run(view))

        // The FLAC factory exists only while the library reports available, and the flags given to
        // newInstance, here 7, reach the extractor.
        FlacLibrary.available = true
        assertEquals(7, (TaskDispatcher(14).createExtractor()!!.newInstance(7) as FlacExtractor).flags)
        FlacLibrary.available = false
        assertNull(TaskDispatcher(14).createExtractor())
        // Mode 0 yields a factory that makes MIDI extractors.
        assertTrue(TaskDispatcher(0).createExtractor()!!.newInstance() is MidiExtractor)
    }

    @Test
    fun userIdIsReadOnceAndWrittenThroughTheExecutor() {
        // The user id is kept in default shared preferences under this key.
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val key = "com.facebook.appevents.AnalyticsUserIDStore.userID"
        prefs.edit().putString(key, "u1").commit()
        // Clearing the loaded flag makes the next load read preferences.
        AnalyticsUserIdStore.userIdLoaded = false
        AnalyticsUserIdStore.loadUserId()
        assertEquals("u1", AnalyticsUserIdStore.userId)
        prefs.edit().putString(key, "u2").commit()
        // A second load keeps "u1" even after the stored value changes, so the id is read only
        // once.
        AnalyticsUserIdStore.loadUserId()
        assertEquals("u1", AnalyticsUserIdStore.userId)

        AnalyticsUserIdStore.enqueueRequest("u3")
        (AppEventsExecutor.executor as ExecutorService).submit {}.get()
        assertEquals("u3", AnalyticsUserIdStore.userId)
        assertEquals("u3", prefs.getString(key, null))
    }
}
