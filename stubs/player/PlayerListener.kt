// Stand-in for the media player's listener.
package player

import playback.PlaybackException

interface PlayerListener {
    fun onPlayerError(error: PlaybackException)
}
