/*
 * Tests TaggedAdapter in several roles, chosen by its constructor arguments and an integer tag. It
 * acts as an OkHttp callback that resumes a Ktor continuation, a key handler that deletes marked
 * spans and a forwarder of media source events. It also wraps action mode callbacks, dispatches
 * typeface results and sets card shadow padding. Every test runs under Robolectric with a set-up
 * Activity. Tests that post work drain the main looper through its shadow before they check
 * results.
 */
package app.core.bridge

import actions.ActionModeBase
import actions.ModeCallback
import android.app.Activity
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Selection
import android.text.SpannableStringBuilder
import android.util.Pair
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.cardview.widget.CardView
import androidx.room.ValueHolder
import delegate.CompatCallbackHost
import delegate.DelegateImpl
import emoji.MarkedSpan
import failures.WrappedIoException
import fonts.TypefaceCallback
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import fonts.TypefaceResult
import java.io.IOException
import java.net.SocketTimeoutException
import java.time.Duration
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import menu.MenuModel
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playlist.SourceHolder
import playlist.SourceList
import source.LoadData
import source.LoadInfo
import source.PeriodId
import source.SourceEventListener

@RunWith(RobolectricTestRunner::class)
class TaggedAdapterAndroidTest {
    /**
     * One Activity, built through its lifecycle, supplies the window and views for the view tests.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Runs under Robolectric: a coroutine failure in a plain JVM with android-all breaks android.os.Build for later tests.
    @Test
    fun engineCallbacksResumeContinuation() {
        // The Ktor request and the OkHttp call share one URL, which lets the timeout message
        // include it.
        val request = HttpRequestBuilder().apply { url("http://localhost/x") }.build()
        val call = OkHttpClient().newCall(Request.Builder().url("http://localhost/x").build())
        // Runs onFailure inside a suspending continuation and returns what the coroutine throws.
        fun failure(e: IOException): Throwable = runCatching {
            runBlocking { suspendCancellableCoroutine<Any?> { TaggedAdapter(request, it).onFailure(call, e) } }
        }.exceptionOrNull()!!
        // A connect timeout maps to ConnectTimeoutException with the URL and an unknown timeout in
        // its message; a read timeout becomes a socket timeout.
        val connect = failure(SocketTimeoutException("Connect timed out"))
        assertTrue(connect is io.ktor.client.network.sockets.ConnectTimeoutException)
        assertEquals("Connect timeout has expired [url=http://localhost/x, connect_timeout=unknown ms]", connect.message)
        assertTrue(failure(SocketTimeoutException("Read timed out")).message!!.startsWith("Socket timeout has expired"))
        // coroutines may copy the exception to recover its stack trace
        val cause = failure(WrappedIoException(IllegalStateException("body")))
        assertTrue(cause is IllegalStateException && cause.message == "body")

        val response = Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
        // A live call resumes with the very same response object.
        assertSame(response, runBlocking { suspendCancellableCoroutine<Any?> { TaggedAdapter(request, it).onResponse(call, response) } })
        call.cancel()
        // a cancelled call leaves the continuation for others to resume
        val value = runBlocking {
            suspendCancellableCoroutine<Any?> {
                TaggedAdapter(request, it).onResponse(call, response)
                // Had onResponse resumed, this second resume would throw, so getting "none" shows
                // it did not.
                it.resume("none")
            }
        }
        assertEquals("none", value)
    }

    @Test
    fun deleteKeyRemovesWholeSpan() {
        // Builds "ab", a two-unit emoji and "cd", with a MarkedSpan over indexes 2 to 4; it then
        // places the caret and sends either delete or forward delete.
        fun press(caret: Int, forward: Boolean): Pair<Boolean, String> {
            val text = SpannableStringBuilder("ab\uD83D\uDE00cd")
            text.setSpan(MarkedSpan(), 2, 4, 0)
            Selection.setSelection(text, caret)
            val key = KeyEvent(KeyEvent.ACTION_DOWN, if (forward) KeyEvent.KEYCODE_FORWARD_DEL else KeyEvent.KEYCODE_DEL)
            return Pair(TaggedAdapter.deleteSpanOnKey(text, key, forward), text.toString())
        }
        // Backspace at the span's end and forward delete at its start each remove the whole emoji;
        // backspace at its start leaves the text alone and returns false.
        assertEquals(Pair(true, "abcd"), press(4, false))
        assertEquals(Pair(true, "abcd"), press(2, true))
        assertEquals(Pair(false, "ab\uD83D\uDE00cd"), press(2, false))
    }

    @Test
    fun childEventsAreMappedAndPosted() {
        val events = ArrayList<String>()
        val listener = object : SourceEventListener {
            override fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
                events.add("started $windowIndex $periodId")
            }
            override fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
                events.add("completed $windowIndex")
            }
            override fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
                events.add("canceled $windowIndex")
            }
            override fun onLoadError(
                windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData, error: IOException, wasCanceled: Boolean
            ) {
                events.add("error $windowIndex ${error.message} $wasCanceled")
            }
            override fun onUpstreamDiscarded(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
                events.add("discarded $windowIndex")
            }
            override fun onDownstreamFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
                events.add("format $windowIndex")
            }
        }
        // Holder "h" has period sequence 3 active and a window offset of 5, so child window 2 maps
        // to 7 and the period uid is paired with "h".
        val holder = SourceHolder("h")
        holder.activePeriodIds.add(PeriodId(3, "p"))
        holder.firstWindowIndexOffset = 5
        val adapter = TaggedAdapter(11, holder, SourceList(Handler(Looper.getMainLooper()), listener))
        val id = PeriodId(3, "p")
        assertEquals(Pair.create(7, PeriodId(3, Pair.create("h", "p"))), adapter.resolveEventParameters(2, id))
        // A period that is not among the active ids resolves to null, so its event is dropped.
        assertNull(adapter.resolveEventParameters(2, PeriodId(4, "p")))
        val info = LoadInfo()
        val data = LoadData()
        adapter.onLoadStarted(2, id, info, data)
        // This event is for an inactive period, so it must not appear in the output.
        adapter.onLoadStarted(2, PeriodId(4, "p"), info, data)
        // A null period id still has its window mapped: 0 plus 5 gives 5.
        adapter.onLoadCompleted(0, null, info, data)
        adapter.onLoadCanceled(1, id, info, data)
        adapter.onLoadError(2, id, info, data, IOException("x"), true)
        adapter.onUpstreamDiscarded(3, id, data)
        adapter.onDownstreamFormatChanged(4, id, data)
        // Events are posted to the main looper, so none arrive until it is idled.
        assertTrue(events.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("started 7 PeriodId(sequenceNumber=3, periodUid=Pair{h p})", "completed 5", "canceled 6", "error 7 x true", "discarded 8", "format 9"),
            events
        )
    }

    @Test
    fun destroyingActionModeFadesNotifiesAndClears() {
        val calls = ArrayList<String>()
        val mode = ActionModeBase()
        val inner = object : ModeCallback {
            override fun onCreateActionMode(mode: ActionModeBase, menu: MenuModel) = calls.add("create")
            override fun onPrepareActionMode(mode: ActionModeBase, menu: MenuModel) = calls.add("prepare")
            override fun onActionItemClicked(mode: ActionModeBase, item: MenuItem) = calls.add("click")
            override fun onDestroyActionMode(mode: ActionModeBase) {
                calls.add("destroy")
            }
        }
        // lateinit lets the callback read the host's fade state even though the host is built
        // after the callback.
        lateinit var host: DelegateImpl
        val callback = object : CompatCallbackHost {
            override fun onSupportActionModeFinished(mode: ActionModeBase?) {
                // Records, at finish time, whether a mode was passed and whether a fade is
                // running.
                calls.add("finished ${mode != null} fading ${host.fadeAnimation != null}")
            }
        }
        host = DelegateImpl(activity.window, View(activity), callback)
        val modeView = View(activity)
        // attached, so its animation runs
        activity.setContentView(modeView)
        host.actionModeView = modeView
        host.actionMode = mode
        // Tag 15 wraps the inner callback and forwards create and prepare to it.
        val adapter = TaggedAdapter(15, inner, host)
        assertTrue(adapter.onCreateActionMode(mode, MenuModel()))
        assertTrue(adapter.onPrepareActionMode(mode, MenuModel()))
        // Destroy runs the inner callback first. It then notifies the host while the fade is under
        // way, clears actionMode and refreshes the back callback once.
        adapter.onDestroyActionMode(mode)
        assertEquals(listOf("create", "prepare", "destroy", "finished true fading true"), calls)
        assertNull(host.actionMode)
        assertEquals(1, host.backCallbackRefreshes)
        // Two seconds let the fade end, after which the view is hidden and the animation reference
        // is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, modeView.visibility)
        assertNull(host.fadeAnimation)

        // without a callback the mode is still cleared
        val bare = DelegateImpl(activity.window, null, null)
        bare.actionMode = mode
        TaggedAdapter(15, inner, bare).onDestroyActionMode(mode)
        assertNull(bare.actionMode)
    }

    @Test
    fun typefaceResultGoesToCallback() {
        val got = ArrayList<Any>()
        val holder = ValueHolder(object : TypefaceCallback() {
            override fun onTypeface(typeface: Typeface) {
                got.add(typeface)
            }
            override fun onTypefaceFailed(reason: Int) {
                got.add(reason)
            }
        })
        // A direct executor runs each dispatch at once, so results arrive before the assert.
        val adapter = TaggedAdapter(16, holder, java.util.concurrent.Executor { it.run() })
        // A result with code 3 and no typeface reports failure 3; code 0 with a typeface delivers
        // the typeface.
        adapter.dispatchResult(TypefaceResult(3, null))
        adapter.dispatchResult(TypefaceResult(0, Typeface.DEFAULT))
        assertEquals(listOf<Any>(3, Typeface.DEFAULT), got)
    }

    @Test
    fun shadowPaddingAddsContentPadding() {
        val card = CardView(activity)
        // Content padding 1, 2, 3, 4 plus shadow 10, 20, 30, 40 gives view padding 11, 22, 33, 44,
        // while the shadow bounds keep only the shadow values.
        card.mContentPadding.set(1, 2, 3, 4)
        TaggedAdapter(card).setShadowPadding(10, 20, 30, 40)
        assertEquals(Rect(10, 20, 30, 40), card.mShadowBounds)
        assertEquals(listOf(11, 22, 33, 44), listOf(card.paddingLeft, card.paddingTop, card.paddingRight, card.paddingBottom))
    }
}
