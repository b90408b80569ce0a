// Stand-in for Crashlytics' native-component proxy (Firebase, AAR-only): keeps the provider.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

class CrashlyticsNativeComponentDeferredProxy {
    @JvmField var provider: Provider<*>? = null

    companion object {
        @JvmStatic
        fun b(proxy: CrashlyticsNativeComponentDeferredProxy, provider: Provider<*>): Any? {
            proxy.provider = provider
            return null
        }
    }
}
