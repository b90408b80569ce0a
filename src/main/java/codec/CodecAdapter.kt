package codec

import android.os.Bundle
import decoder.CryptoData

/**
 * Feeds input buffers to a media codec.
 */
interface CodecAdapter {
    fun setParameters(params: Bundle?)

    fun queueInputBuffer(index: Int, size: Int, flags: Int, presentationTimeUs: Long)

    fun queueSecureInputBuffer(index: Int, info: CryptoData, presentationTimeUs: Long, flags: Int)

    fun flush()

    fun release()
}
