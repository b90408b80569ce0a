/*
 * An empty class with no members, passed to PlaybackListener.onPlaybackEvent.
 */
package playback

class PlaybackEvent
