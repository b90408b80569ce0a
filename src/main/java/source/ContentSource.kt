package source

/**
 * Where glyph metadata comes from.
 */
open class ContentSource
