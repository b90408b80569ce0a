package decoder

import android.media.MediaCodec

/**
 * Encryption data of one sample, in the framework's form.
 */
class CryptoData(@JvmField val frameworkCryptoInfo: MediaCodec.CryptoInfo)
