// Stand-in for the media player's decoder-stats event: keeps its arguments.
package player

import listener.ListenerEvent

class DecoderStatsEvent(val eventTime: Any?, val stats: DecoderStats, val kind: Int) : ListenerEvent {
    override fun invoke(listener: Any?) {
    }
}
