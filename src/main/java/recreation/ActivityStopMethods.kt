package recreation

import java.lang.reflect.Method

/**
 * The hidden ActivityThread stop methods, looked up on first use.
 */
object ActivityStopMethods {
    private val threadClass by lazy { Class.forName("android.app.ActivityThread") }

    val performStopWithReason: Method? by lazy {
        runCatching {
            threadClass.getDeclaredMethod(
                "performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType, String::class.java
            ).apply { isAccessible = true }
        }.getOrNull()
    }

    val performStop: Method by lazy {
        threadClass.getDeclaredMethod("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }
    }
}
