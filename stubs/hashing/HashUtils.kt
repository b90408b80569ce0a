// Stand-in for the host SDK's hash helper: lowercase hex of a digest.
package hashing

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    @JvmStatic
    fun hash(algorithm: String, bytes: ByteArray): String? {
        return try {
            MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            null
        }
    }
}
