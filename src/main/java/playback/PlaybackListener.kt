/*
 * Receives playback changes: scope changes, playback events, text groups and nullable metadata.
 */
package playback

import captions.TextGroup

interface PlaybackListener {
    fun onScopeChanged(scope: ApiScope)
    fun onPlaybackEvent(event: PlaybackEvent)
    fun onTextChanged(text: TextGroup)
    fun onMetadataChanged(metadata: Any?)
}
