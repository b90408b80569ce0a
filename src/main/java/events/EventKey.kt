/*
 * Wraps a single name string, fixed at construction.
 */
package events

class EventKey(val name: String)
