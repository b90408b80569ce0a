/*
 * Holds a start callback and a stop callback together as one value.
 */
package app.sync

class LifecycleObserverHolder(val onStart: () -> Unit, val onStop: () -> Unit)
