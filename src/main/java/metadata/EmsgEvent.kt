/*
 * Holds a scheme id URI, an optional value, a duration in milliseconds, an id and the message
 * bytes.
 */
package metadata

class EmsgEvent(val schemeIdUri: String, val value: String?, val durationMs: Long, val id: Long, val messageData: ByteArray)
