package emoji

import java.nio.ByteBuffer

/**
 * An emoji's metadata table and whether the paint can draw it (0 unknown, 1 no, 2 yes).
 */
class GlyphEntry(private val item: MetadataItem) {
    var glyphState = 0

    fun metadataItem(): MetadataItem = item

    /** A flatbuffer table at position in buffer. */
    class MetadataItem(val buffer: ByteBuffer, val position: Int) {
        /** The offset of a field from the table start, read from its vtable; 0 if absent. */
        fun fieldOffset(vtableOffset: Int): Int {
            val vtable = position - buffer.getInt(position)
            return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
        }
    }
}
