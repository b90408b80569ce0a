/*
 * Wraps a single nullable value of any type, fixed at construction.
 */
package events

class EventData(val value: Any?)
