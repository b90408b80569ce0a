// Stand-in for com.google.firebase.inject.Deferred (Firebase, AAR-only): the handler type.
package com.google.firebase.inject

interface Deferred<T> {
    fun interface DeferredHandler<T> {
        fun handle(provider: Provider<T>)
    }
}
