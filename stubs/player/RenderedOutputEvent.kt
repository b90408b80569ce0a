// Stand-in for the media player's rendered-output event: keeps its arguments.
package player

import listener.ListenerEvent

class RenderedOutputEvent(val eventTime: Any?, val output: Any?, val renderTimeMs: Long) : ListenerEvent {
    override fun invoke(listener: Any?) {
    }
}
