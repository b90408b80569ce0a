/*
 * Supplies the seek target for a given time.
 */
package seeking

import extractor.SeekTarget

interface SeekSource {
    fun getChunk(timeUs: Long): SeekTarget
}
