// Stand-in for Flutter's FlutterFirebaseCorePlugin (Flutter plugin): completes what it is handed.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseCorePlugin {
    companion object {
        // Completes the source for the named app.
        @JvmStatic
        fun m(source: TaskCompletionSource<Any>, appName: String) {
            source.setResult(appName)
        }

        @JvmStatic
        fun k(plugin: FlutterFirebaseCorePlugin, options: GeneratedAndroidFirebaseCore.CoreFirebaseOptions, name: String, source: TaskCompletionSource<*>): Any? {
            @Suppress("UNCHECKED_CAST")
            (source as TaskCompletionSource<Any?>).setResult(name)
            return null
        }

        @JvmStatic
        fun h(result: GeneratedAndroidFirebaseCore.VoidResult, task: Task<*>): Any? {
            result.success()
            return null
        }

        @JvmStatic
        fun o(result: GeneratedAndroidFirebaseCore.Result, task: Task<*>): Any? {
            result.success(task.result)
            return null
        }
    }
}
