/*
 * Looks up ActivityThread's performStopActivity overloads by reflection once, when the object is
 * first used, and makes them accessible. A failed lookup leaves the three-argument method null and
 * the two-argument one unset.
 */
package recreation

import android.os.IBinder
import java.lang.reflect.Method

// ActivityThread's stop methods, looked up once; the reason-taking one is missing on old releases.
object ActivityStopMethods {
    private val activityThread: Class<*>? = runCatching { Class.forName("android.app.ActivityThread") }.getOrNull()

    /**
     * Declared after activityThread, so that field is already set when find runs here.
     */
    var performStopWithReason: Method? = find(IBinder::class.java, Boolean::class.javaPrimitiveType!!, String::class.java)

    lateinit var performStop: Method

    init {
        // If the lookup fails, performStop stays uninitialized, and reading it then throws
        // UninitializedPropertyAccessException.
        find(IBinder::class.java, Boolean::class.javaPrimitiveType!!)?.let { performStop = it }
    }

    /**
     * Any failure, including a missing ActivityThread class, turns into null.
     */
    private fun find(vararg types: Class<*>): Method? = runCatching {
        activityThread!!.getDeclaredMethod("performStopActivity", *types).apply { isAccessible = true }
    }.getOrNull()
}
