package emoji

/**
 * Asks a paint whether it has a glyph for a text.
 */
class PaintGlyphChecker(val paint: GlyphPaint) {
    fun interface GlyphPaint {
        fun hasGlyph(text: String): Boolean
    }

    companion object {
        @JvmField
        val builderCache = ThreadLocal<StringBuilder?>()
    }
}
