package audio

import android.os.Handler

/**
 * An audio renderer; its dispatcher posts events to the listener on the handler's thread.
 */
class AudioCodecRenderer(@JvmField val eventDispatcher: EventDispatcher) {

    class EventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: Listener?)

    interface Listener {
        fun onAudioSinkError(audioSinkError: Exception?)
    }
}
