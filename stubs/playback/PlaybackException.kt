// Stand-in for the media player's playback error: a type, a cause and an error code.
package playback

open class PlaybackException(val type: Int, cause: Throwable?, val errorCode: Int) : Exception(cause)
