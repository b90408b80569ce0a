package emojimeta

/**
 * The loaded emoji metadata.
 */
open class GlyphRepository
