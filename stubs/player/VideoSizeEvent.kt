// Stand-in for the media player's video-size event: keeps its argument.
package player

import listener.ListenerEvent
import mediacommon.VideoSize

class VideoSizeEvent(val videoSize: VideoSize) : ListenerEvent {
    override fun invoke(listener: Any?) {
    }
}
