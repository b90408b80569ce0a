/*
 * Runs one of six actions chosen by kind, casting target and the argument to the types that kind
 * expects. Kinds 0, 2 and 4 return Unit. Kind 1 returns a Boolean, kind 3 returns a String or
 * null, and the remaining kind returns a new FileConnection. Kind 4 records a failure in a Store's
 * state and then closes its connection.
 */
package androidx.concurrent.futures

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.utils.PreferenceUtils
import com.google.common.util.concurrent.ListenableFuture
import coroutines.ContextOwner
import java.io.File
import java.net.URLEncoder
import markers.Marker
import org.json.JSONObject
import storage.Connection
import storage.FailedState
import storage.FileConnection
import storage.Store
import viewsupport.ViewNames

/**
 * Function whose work is chosen by its kind.
 */
class KindFunction(@JvmField val target: Any?, @JvmField val kind: Int) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
  /**
   * The marker is not stored, and the kind is fixed at 2.
   */
  constructor(liveData: MutableLiveData<Long?>?, marker: Marker?) : this(liveData, 2)

  override fun invoke(param: Any?): Any? = when (kind) {
    0 -> {
      val throwable = param as Throwable?
      val future = target as ListenableFuture<*>
      // Passing false cancels the future without interrupting a running task.
      future.cancel(false)
      Unit
    }
    1 -> {
      val (_, view) = param as Map.Entry<*, *>
      (target as Collection<*>).contains(ViewNames.nameOf(view as View))
      }
    2 -> {
      val timestamp = param as Long?
      val liveData = target as MutableLiveData<Long?>
      liveData.setValue(PreferenceUtils.timeOrZero(timestamp))
      Unit
    }
    3 -> {
      val key = param as String
      val json = target as JSONObject
      // opt yields null for an absent key, so a missing key gives a null pair.
      val value = json.opt(key)
      if (value == null) {
        null
      } else {
        // The key "a b" with value 1 gives "a+b=1", because URLEncoder turns a space into '+'.
        try {
          "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}"
        } catch (e: Exception) {
          // An encoding failure yields null, as a missing key does.
          null
        }
      }
    }
    4 -> {
      val cause = param as Throwable?
      (target as Store).run {
        // A null cause closes the connection without recording a failure.
        if (cause != null) {
          state.update(FailedState(cause))
        }
        // The connection is closed only if it was already initialized.
        if (connection.isInitialized()) ((connection.value as Connection).close())
      }
      Unit
    }
    else -> {
      val file = param as File
      val client = target as ContextOwner
      FileConnection(client.context(), file)
      }
    }
}
