package audio

/**
 * Delivers one event of the kind given to the dispatcher's listener; kind 4 is an audio sink error.
 */
class DispatchRunnable(
    private val dispatcher: AudioCodecRenderer.EventDispatcher,
    private val error: Exception?,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            4 -> dispatcher.listener?.onAudioSinkError(error)
        }
    }
}
