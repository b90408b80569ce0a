/*
 * A single-method callback that receives an int index, an EventKey and EventData.
 */
package events

fun interface EventReceiver {
    fun onEvent(index: Int, key: EventKey, data: EventData)
}
