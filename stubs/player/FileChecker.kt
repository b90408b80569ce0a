// Stand-in name for the media player's playback error.
package player

typealias FileChecker = playback.PlaybackException
