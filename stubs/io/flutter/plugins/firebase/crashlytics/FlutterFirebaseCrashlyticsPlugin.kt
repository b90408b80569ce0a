// Stand-in for the Flutter Crashlytics plugin: keeps the strings it is given.
package io.flutter.plugins.firebase.crashlytics

class FlutterFirebaseCrashlyticsPlugin {
    val received = mutableListOf<String>()

    companion object {
        @JvmStatic
        fun n(plugin: FlutterFirebaseCrashlyticsPlugin, value: String) {
            plugin.received.add(value)
        }
    }
}
