// Stand-in for Crashlytics' remote-config listener (Firebase, AAR-only): a type only.
package com.google.firebase.crashlytics.internal

interface CrashlyticsRemoteConfigListener
