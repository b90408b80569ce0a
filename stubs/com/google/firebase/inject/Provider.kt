// Stand-in for com.google.firebase.inject.Provider (Firebase, AAR-only).
package com.google.firebase.inject

fun interface Provider<T> {
    fun get(): T
}
