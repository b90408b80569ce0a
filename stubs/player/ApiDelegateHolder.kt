// Stand-in for the media player's video-size event: keeps its argument.
package player

import listener.ListenerEvent
import mediacommon.GpsItemSerializer

class ApiDelegateHolder(val videoSize: GpsItemSerializer) : ListenerEvent {
    override fun invoke(listener: Any?) {
    }
}
