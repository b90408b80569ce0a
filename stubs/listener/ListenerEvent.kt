// Stand-in for the media player's listener event: one call made on each listener.
package listener

interface ListenerEvent {
    fun invoke(listener: Any?)
}
