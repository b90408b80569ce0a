/*
 * Covers the WrapperAdapter constructors that need real platform objects under Robolectric: a
 * MediaCodec, an ActionMenuView, an AudioCodecRenderer, a default instance and integer modes. Each
 * test builds the platform object and checks what the adapter forwards to it. The codec test
 * follows one buffer through a shadow decoder to its output info. The menu test routes a click
 * through a toolbar listener, an action bar and a window callback. The image test pins the global
 * MediaUtil.sdkInt and restores it afterwards.
 */
package app.wrapper

import actionbar.MenuClickHandler
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import audio.AudioCodecRenderer
import common.TrackFormat
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.datetime.TimeZone
import mediasource.TuningParams
import menu.MenuModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowMediaCodec
import pool.ObjectPool
import registry.DefinitionRegistry
import util.MediaUtil
import widget.ToolbarMenuItemListener

@RunWith(RobolectricTestRunner::class)
class WrapperAdapterAndroidTest {

    @Test
    fun inputBufferIsQueuedAtOffsetZeroWithTimeAndFlagsInPlace() {
        // The shadow decoder has 16-byte input and output buffers and copies input straight to
        // output. The output info therefore shows exactly what queueInputBuffer handed over.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(16, 16) { input, output -> output.put(input) })
        val codec = MediaCodec.createDecoderByType("audio/raw")
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 48000, 1), null, null, 0)
        codec.start()
        val index = codec.dequeueInputBuffer(0)
        codec.getInputBuffer(index)!!.put(ByteArray(10))
        // The size 10 matches the bytes just written. The adapter is expected to queue them from
        // offset 0 with time 99 µs and the end-of-stream flag, and the asserts below read these
        // values back from the output side.
        WrapperAdapter(codec).queueInputBuffer(index, 10, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 99)
        val info = MediaCodec.BufferInfo()
        // The first answer reports the output format.
        while (codec.dequeueOutputBuffer(info, 0) == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {}
        assertEquals(99L, info.presentationTimeUs)
        assertEquals(MediaCodec.BUFFER_FLAG_END_OF_STREAM, info.flags)
        assertEquals(10, info.size)
        codec.release()
    }

    @Test
    fun menuItemGoesToTheToolbarThenTheWindowCallback() {
        var asked = 0
        // The toolbar's lambda counts each time it is consulted and answers false, so on its own
        // it never consumes the click.
        val toolbar = Toolbar { asked++; false }
        // This dynamic proxy stands in for Window.Callback, and only a call to onMenuItemSelected
        // answers true.
        val window = Proxy.newProxyInstance(Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java)) { _, m, _ ->
            m.name == "onMenuItemSelected"
        } as Window.Callback
        val view = ActionMenuView().apply { onMenuItemClickListener = ToolbarMenuItemListener(toolbar) }
        val adapter = WrapperAdapter(view)
        // With only the toolbar's own listener in place, dispatch reaches the lambda (asked
        // becomes 1) and returns false.
        assertFalse(adapter.dispatchMenuItem(MenuModel(), RoboMenuItem()))
        // The MenuClickHandler chain carries the click on to the window callback proxy, whose true
        // answer makes the second dispatch return true. Asked reaching 2 shows the lambda is still
        // consulted.
        toolbar.onMenuItemClickListener = MenuClickHandler(MenuClickHandler.ActionBar(MenuClickHandler.WindowCallback(window)))
        assertTrue(adapter.dispatchMenuItem(MenuModel(), RoboMenuItem()))
        assertEquals(2, asked)
    }

    @Test
    fun audioSinkErrorIsPostedToTheListener() {
        val received = ArrayList<Exception?>()
        val listener = object : AudioCodecRenderer.Listener {
            override fun onAudioSinkError(audioSinkError: Exception?) { received.add(audioSinkError) }
        }
        val error = IllegalStateException("sink")
        // This dispatcher has no handler. The final list holds a single entry, so this call
        // delivers nothing and the entry comes from the handler-backed dispatcher below.
        WrapperAdapter(AudioCodecRenderer(AudioCodecRenderer.EventDispatcher(null, listener))).onAudioSinkError(error)
        val handler = Handler(Looper.getMainLooper())
        WrapperAdapter(AudioCodecRenderer(AudioCodecRenderer.EventDispatcher(handler, listener))).onAudioSinkError(error)
        // The second dispatcher posts to the main looper, so the listener runs only once the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Exception?>(error), received)
    }

    @Test
    fun imageCapabilitiesByMimeTypeAndSdk() {
        // sdkInt is global. It is saved here and restored in finally so that later tests see the
        // original level.
        val sdk = MediaUtil.sdkInt
        val adapter = WrapperAdapter()
        // Sets the SDK level before each lookup, so every call reads the capabilities for that
        // level.
        fun at(level: Int, mimeType: String): Int {
            MediaUtil.sdkInt = level
            return adapter.getImageCapabilities(TrackFormat(mimeType))
        }
        try {
            // The expected values show a level threshold for each type. Avif changes between 33
            // and 34, and the heic/heif pair between 25 and 26. Gif gives 1 even at 35, and a
            // non-image type gives 0.
            assertEquals(4, at(21, "image/png"))
            assertEquals(1, at(33, "image/avif"))
            assertEquals(4, at(34, "image/avif"))
            assertEquals(1, at(25, "image/heic"))
            assertEquals(4, at(26, "image/heif"))
            assertEquals(1, at(35, "image/gif"))
            assertEquals(0, at(35, "video/mp4"))
        } finally {
            MediaUtil.sdkInt = sdk
        }
    }

    @Test
    fun modeChoosesTheTarget() {
        // Each integer mode builds a different target. For example, mode 13 gives TuningParams
        // with count 5, factor 1f and enabled false, mode 24 gives a pool with capacity 9, and
        // mode 3 gives a LinkedHashSet.
        assertTrue(WrapperAdapter(4).target is AtomicInteger)
        val params = WrapperAdapter(13).target as TuningParams
        assertEquals(listOf(5, 1f, false), listOf(params.count, params.factor, params.enabled))
        assertTrue(WrapperAdapter(15).target is SparseArray<*>)
        assertTrue(WrapperAdapter(16).target is SparseIntArray)
        assertTrue(WrapperAdapter(19).target is DefinitionRegistry)
        assertEquals(9, (WrapperAdapter(24).target as ObjectPool).capacity)
        assertEquals(TimeZone.currentSystemDefault(), WrapperAdapter(25).target)
        assertTrue(WrapperAdapter(3).target is LinkedHashSet<*>)
    }
}
