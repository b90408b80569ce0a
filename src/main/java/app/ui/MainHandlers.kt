/*
 * Builds asynchronous Handlers and keeps one for the main looper, which is null if building it
 * throws.
 */
package app.ui

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

private val mainHandler: MainHandler? = runCatching {
    MainHandler(handler = createHandler(Looper.getMainLooper()), false)
}.getOrNull()

fun createHandler(looper: Looper): Handler {
    // API 28 and later call Handler.createAsync by reflection. Older versions try the (Looper,
    // Callback, Boolean) constructor with async set to true, and otherwise use a plain Handler.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        method(null, looper) as Handler
    } else try {
        val ctor = Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java, Boolean::class.java
        )
        ctor.newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        Handler(looper)
    }
}

@Volatile
private var choreographer: Choreographer? = null
