/*
 * Wraps a single integer index, fixed at construction.
 */
package events

class EventIndex(val index: Int)
