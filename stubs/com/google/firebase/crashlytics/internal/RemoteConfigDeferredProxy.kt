// Stand-in for Crashlytics' remote-config proxy (Firebase, AAR-only): a plain stand-in.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

object RemoteConfigDeferredProxy {
    @JvmStatic fun a(listener: CrashlyticsRemoteConfigListener, provider: Provider<*>): Any? = null
}
