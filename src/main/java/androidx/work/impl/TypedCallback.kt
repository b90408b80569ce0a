/*
 * Lets one object stand in for many callback interfaces. Each instance keeps a target and an
 * integer type, and each interface method casts target to the class it expects and forwards the
 * call. Methods that serve several cases branch on type, so whoever builds an instance must pair a
 * type with a target of the matching class. Otherwise the cast throws ClassCastException when the
 * callback fires, not at construction. Instances hold no other state.
 */
package androidx.work.impl

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.room.ValueHolder
import captions.TextGroup
import clip.ClipBuilder
import clip.ClipReceiver
import clip.LegacyClipBuilder
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import common.Consumer
import common.ListenerAction
import common.MathUtil
import cue.TimedEntry
import cue.TimedItem
import cue.TimedItemCollector
import input.ContentInfo
import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.util.ViewUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import launcher.ResultHandler
import org.json.JSONException
import playback.ApiScope
import playback.PlaybackEvent
import playback.PlaybackListener
import report.ReportData
import result.ActivityResultCallback
import result.Outcome
import session.SessionHolder
import sqlite.OpenHelper
import sqlite.OpenHelperConfig
import sqlite.OpenHelperFactory
import stream.PositionMapper
import stream.SampleTable
import subtitle.ParseOptions
import support.FileStore
import support.ListUtils
import tasks.SuccessHandler
import util.ToggleCallback
import widget.InputView

/**
 * target is the object the chosen callback acts on or delivers. type picks the branch in methods
 * with several cases and is ignored by the rest.
 */
class TypedCallback(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : OpenHelperFactory, SynchronizationGuard.CriticalSection<Any?>, Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>, ToggleCallback, ListenerAction, ActivityResultCallback, ViewUtils.ViewVisitor,
    OnSuccessListener<Any?>, KeyEventChannel.EventResponseHandler, OnCompleteListener<Any?>, PositionMapper,
    Consumer {

    /**
     * When enabled is false nothing is parsed. Otherwise target, the report text, is written to
     * the report's file only if it has both type and details. Any exception from parsing or
     * writing is dropped, so a bad report leaves no file.
     */
    override fun onResult(enabled: Boolean) {
        val target = target as String
        if (!enabled) return
        try {
            val data = ReportData(target)
            if (data.type != null && data.details != null) {
                FileStore.write(data.fileName, data.toString())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Type 13 adds the item to a TimedItemCollector target; any other type appends it to an
     * ImmutableList.Builder target.
     */
    override fun accept(item: Any?) {
        when (type) {
            13 -> {
                val timedItem = item as TimedItem
                val collector = target as TimedItemCollector
                val entry = TimedEntry(timedItem.startTime, ListUtils.wrap(timedItem.items, timedItem.duration))
                collector.entries.add(entry)
                val outputStartTime = collector.outputStartTime
                // TIME_UNSET: no output start has been set
                if (outputStartTime == ParseOptions.TIME_UNSET || timedItem.startTime >= outputStartTime) {
                    // Every entry is stored, but it is output only when no output start is set or
                    // the item starts at or after it. With an output start of 5000, an item at
                    // 4000 is only stored, while one at 5000 is also output.
                    collector.output(entry)
                }
            }
            else -> {
                (target as ImmutableList.Builder<Any?>).add(item as TimedItem)
            }
        }
    }

    /**
     * Returns false if preparing the content throws. Otherwise it returns whether
     * ClipReceiver.receive, given the InputView target and the built clip, returned null.
     */
    fun commitInputContent(content: ValueHolder, flags: Int, bundle: Bundle?): Boolean {
        var bundle = bundle
        // The content is prepared and its parcelable form added to the extras only on API 25 and
        // above with bit 0 of flags set, so flags 1 or 3 qualify but 2 does not.
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                ((content.value as ContentInfo).prepare())
            } catch (e: Exception) {
                return false
            }
            val info = (content.value as ContentInfo).toParcelable()
            // A missing bundle is replaced by a new one and a given one is copied, so the caller's
            // bundle never gains the added entry.
            bundle = if (bundle == null) {
                Bundle()
            } else {
                Bundle(bundle)
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info as Parcelable?)
        }
        val contentInfo = (content.value as ContentInfo)
        val clipData = ClipData(contentInfo.description, ClipData.Item(contentInfo.getContentUri()))
        // API 31+ uses the platform builder (held in a ValueHolder) and older levels the legacy builder. Both use source 2.
        val builder: ClipBuilder = if (Build.VERSION.SDK_INT >= 31) {
            ValueHolder(clipData, 2)
        } else {
            val legacyBuilder = LegacyClipBuilder(0)
            legacyBuilder.clip = clipData
            legacyBuilder.source = 2
            legacyBuilder
        }
        builder.setLink(contentInfo.getLink())
        builder.setExtras(bundle)
        return ClipReceiver.receive(target as InputView, builder.build()) == null
    }

    /**
     * Maps microseconds to a sample index by multiplying rate by time, dividing by one million and
     * clamping to the table's index range. With rate 44100 and 500000 microseconds this gives
     * 22050; a time past the last sample gives count - 1. Multiplying first keeps fractional
     * seconds.
     */
    override fun positionForTime(timeUs: Long): Long {
        val table = target as SampleTable
        return MathUtil.clamp((table.rate * timeUs) / 1000000, 0L, table.count - 1)
    }

    /**
     * Type 2 cleans up the event store, 3 loads client metrics, 4 calls Uploader.c, and any other
     * type calls WorkInitializer.a on the target.
     */
    override fun execute(): Any? {
        val result: Any?
        when (type) {
            2 -> {
                result = (target as EventStore).cleanUp()
            }
            3 -> {
                result = (target as ClientHealthMetricsStore).loadClientMetrics()
            }
            4 -> {
                result = Uploader.c(target as Uploader)
            }
            else -> {
                result =
                    WorkInitializer.a(target as WorkInitializer)
            }
        }
        return result
    }

    /**
     * Ignores type and builds the open helper through WorkDatabase with the target as the Context.
     */
    override fun create(config: OpenHelperConfig): OpenHelper {
        return WorkDatabase.createOpenHelper(target as Context, config)
    }

    /**
     * Type 6 passes the provider with the native-component proxy target; any other type passes it
     * with a remote-config listener target.
     */
    override fun handle(provider: Provider<Any?>) {
        when (type) {
            6 -> CrashlyticsNativeComponentDeferredProxy.b(
                target as CrashlyticsNativeComponentDeferredProxy,
                provider
            )
            else -> RemoteConfigDeferredProxy.a(
                target as CrashlyticsRemoteConfigListener,
                provider
            )
        }
    }

    /**
     * The argument is the listener to notify and target is the value it receives. Types 26, 27 and
     * 28 send a scope, a playback event and a text group, and any other type sends the metadata of
     * the target session's state.
     */
    override fun invoke(obj: Any?) {
        val listener = obj as PlaybackListener
        when (type) {
            26 -> listener.onScopeChanged(target as ApiScope)
            27 -> listener.onPlaybackEvent(target as PlaybackEvent)
            28 -> listener.onTextChanged(target as TextGroup)
            else -> listener.onMetadataChanged((target as SessionHolder).state.metadata)
        }
    }

    override fun onActivityResult(it: Any?) {
        (target as ResultHandler).invoke(it as Outcome)
    }

    /**
     * Type 22 expects a void result target and any other type a value result target.
     */
    override fun onComplete(task: Task<Any?>) {
        when (type) {
            22 -> FlutterFirebaseCorePlugin.h(
                target as GeneratedAndroidFirebaseCore.VoidResult,
                task
            )
            else -> FlutterFirebaseCorePlugin.o(
                target as GeneratedAndroidFirebaseCore.Result,
                task
            )
        }
    }

    override fun onFrameworkResponse(isEventHandled: Boolean) {
        (target as KeyboardManager.Responder.OnKeyEventHandledCallback).onKeyEventHandled(isEventHandled)
    }

    override fun onSuccess(obj: Any?) {
        when (type) {
            19 -> (target as SuccessHandler).invoke(obj)
            else -> (target as SuccessHandler).invoke(obj)
        }
    }

    override fun run(view: View): Boolean {
        return ViewUtils.b(target as Array<Class<*>?>, view)
    }

    /**
     * Type 8 hands the finished task to the session coordinator target, 9 to a CountDownLatch, 10
     * to a Runnable, and any other type to a SuccessContinuation. The helper's value is returned.
     */
    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(task: Task<Any?>): Any? {
        return when (type) {
            8 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            9 -> Utils.a(target as CountDownLatch, task)
            10 -> CrashlyticsWorker.d(target as Runnable, task)
            else -> CrashlyticsWorker.e(target as SuccessContinuation<*, *>, task)
        }
    }
}
