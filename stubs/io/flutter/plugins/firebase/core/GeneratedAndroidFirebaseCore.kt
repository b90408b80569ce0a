// Stand-in for Flutter's generated Firebase core messages (Flutter plugin): the types used.
package io.flutter.plugins.firebase.core

class GeneratedAndroidFirebaseCore {
    class CoreFirebaseOptions

    fun interface VoidResult {
        fun success()
    }

    fun interface Result {
        fun success(result: Any?)
    }
}
