/*
 * Tests TypedRunnable, whose run method depends on a trailing integer code and the captured
 * arguments. Its roles include rescheduling work, forwarding to callbacks and task sources,
 * looking up jurisdictions through a cache, querying billing products through reflection and proxy
 * listeners, and applying model predictions. The QueryClient fake records the params and listener
 * of each query call, and its query Method is looked up once for the billing wrappers. The After
 * hook clears ModelRunner.model, so a model set by one test does not carry into the next.
 */
package androidx.work.impl

import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.model.WorkGenerationalId
import billing.ProductClientWrapper
import billing.ProductType
import billing.SkuClientWrapper
import com.appsflyer.internal.AFd1zSDK
import com.appsflyer.internal.AFj1rSDK
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import events.EventData
import events.EventIndex
import events.EventKey
import events.EventReceiver
import core.getOrSetBlocking
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicReference
import ml.ModelRunner
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prediction.FeatureUtils
import prediction.PredictionHistory
import prediction.ViewPredictor
import sdk.SdkSettings
import tech.solnovia.sdk.SdkUnderTest
import tech.solnovia.sdk.XpointSdkApi

@RunWith(RobolectricTestRunner::class)
class TypedRunnableTest {
    /**
     * The billing wrappers are given this interface and pass the client a dynamic proxy that
     * implements it.
     */
    interface QueryListener {
        fun onResult(result: Any?)
    }

    // The store client: records each query it gets
    class QueryClient {
        val calls = ArrayList<Pair<Any?, QueryListener>>()

        fun query(params: Any?, listener: QueryListener) {
            calls += params to listener
        }
    }

    /**
     * Method handle for QueryClient.query, passed to the wrappers together with the client and its
     * class.
     */
    private val query = QueryClient::class.java.getMethod("query", Any::class.java, QueryListener::class.java)

    @After
    fun noModel() {
        ModelRunner.model = null
    }

    @Test
    fun reschedulesTheWorkId() {
        val scheduled = ArrayList<WorkGenerationalId>()
        val scheduler = object : Scheduler {
            override fun schedule(id: WorkGenerationalId) = scheduled.plusAssign(id)
        }
        // Code 0 schedules the given generational id; the single scheduler receives it once.
        TypedRunnable(listOf(scheduler), WorkGenerationalId("w", 1), Configuration(), WorkDatabase(), 0).run()
        assertEquals(listOf(WorkGenerationalId("w", 1)), scheduled)
    }

    @Test
    fun forwardsCallbacks() {
        val got = ArrayList<Any?>()
        // Code 1 calls the receiver with the index, the key name and the data value.
        TypedRunnable(EventIndex(3), EventReceiver { i, k, d -> got.add(listOf(i, k.name, d.value)) }, EventKey("k"), EventData("v"), 1).run()
        // Code 2 runs the given Runnable.
        TypedRunnable(AFj1rSDK(), RuntimeEnvironment.getApplication(), Runnable { got += "ran" }, AFd1zSDK(), 2).run()
        val metadata = UserMetadata()
        // With no code, the key's value becomes a pair of the map and the list.
        TypedRunnable(metadata, "key", mapOf("a" to 1), listOf("r")).run()
        val core = TaskCompletionSource<Any?>()
        // Code 5 completes the task source with the app name.
        TypedRunnable(FlutterFirebaseCorePlugin(), GeneratedAndroidFirebaseCore.CoreFirebaseOptions(), "app", core, 5).run()
        val crash = TaskCompletionSource<Any?>()
        // Code 6 completes the task source.
        TypedRunnable(FlutterFirebaseCrashlyticsPlugin(), mapOf<Any, Any>(), Handler(Looper.getMainLooper()), crash, 6).run()
        // Code 7 reports null to the transport callback, which is the last entry in got.
        TypedRunnable(DefaultScheduler(), TransportContext(), TransportScheduleCallback { got += it }, EventInternal(), 7).run()
        assertEquals(listOf(listOf(3, "k", "v"), "ran", null), got)
        assertEquals(mapOf("a" to 1) to listOf("r"), metadata.values["key"])
        assertEquals("app", core.task.result)
        assertTrue(crash.task.isComplete)
    }

    @Test
    fun looksUpJurisdictionWithOrWithoutBrand() {
        // The server lookup joins with the jurisdiction issue: a cached result answers it
        val nj = XpointSdkApi.JurisdictionArea("NJ", "New Jersey")
        val areas = XpointSdkApi.JurisdictionAreas(nj, listOf(nj))
        val cache = SdkUnderTest.sdk.privateServices.jurisdictionRepository.areaCache
        // Clearing and then seeding the entry keyed with a null brand gives the lookup a cached
        // answer, both with the brand and without it.
        cache.removeKey(SdkUnderTest.KEY to null)
        cache.getOrSetBlocking(SdkUnderTest.KEY to null) { areas }
        try {
            for (brand in listOf(SdkUnderTest.BRAND, null)) {
                val ref = AtomicReference<XpointSdkApi.JurisdictionAreas?>()
                // Code 4 stores the looked-up areas in the reference.
                TypedRunnable(SdkUnderTest.sdk, SdkUnderTest.KEY, brand, ref, 4).run()
                assertEquals(areas, ref.get())
            }
        } finally {
            // The seeded entry is removed so that later tests look up afresh.
            cache.removeKey(SdkUnderTest.KEY to null)
        }
    }

    @Test
    fun queriesSkusWithAProxyListener() {
        val client = QueryClient()
        var responses = 0
        // The params builder joins the type name and the ids, giving "inapp[a]".
        val wrapper = SkuClientWrapper(client, QueryClient::class.java, query, QueryListener::class.java) { type, ids -> type.name + ids }
        TypedRunnable(wrapper, Runnable { responses++ }, ProductType("inapp"), arrayListOf("a"), 8).run()
        val (params, listener) = client.calls.single()
        assertEquals("inapp[a]", params)
        // The listener handed to the client is a dynamic proxy; invoking it runs the response
        // Runnable once.
        assertTrue(Proxy.isProxyClass(listener.javaClass))
        listener.onResult(null)
        assertEquals(1, responses)
    }

    @Test
    fun queriesProductsOnlyWithParams() {
        val client = QueryClient()
        var responses = 0
        fun run(params: Any?) = TypedRunnable(
            ProductClientWrapper(client, QueryClient::class.java, query, QueryListener::class.java) { _, _ -> params },
            Runnable { responses++ }, ProductType("subs"), arrayListOf("b"), 9
        ).run()
        // A null params value skips the query altogether.
        run(null)
        assertTrue(client.calls.isEmpty())
        run("p")
        assertEquals("p", client.calls.single().first)
        client.calls.single().second.onResult(null)
        assertEquals(1, responses)
    }

    @Test
    fun appliesOnlyRealPredictions() {
        // The settings get the application context before any prediction runs.
        SdkSettings.setContext(RuntimeEnvironment.getApplication())
        for (event in listOf("purchase", "other")) {
            ModelRunner.model = { _, _, _ -> arrayOf(event) }
            // The model returns the event name as its only prediction; code 10 records it in the
            // history under the path for both events.
            TypedRunnable(JSONObject("{\"x\":1}"), "button-$event", ViewPredictor("Shop"), "path-$event", 10).run()
            assertEquals(event, PredictionHistory.predictions["path-$event"])
        }
        // Only "purchase" reaches predictedEvents under its button key; "other" is recorded in the
        // history only.
        assertEquals("purchase", FeatureUtils.predictedEvents["button-purchase"])
        assertFalse(FeatureUtils.predictedEvents.containsKey("button-other"))
    }
}
