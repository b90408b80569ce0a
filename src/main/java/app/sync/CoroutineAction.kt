/*
 * A suspending action that takes no arguments and returns nothing.
 */
package app.sync

typealias CoroutineAction = suspend () -> Unit
