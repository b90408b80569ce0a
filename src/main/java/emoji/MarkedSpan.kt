package emoji

/**
 * Marks text drawn as one emoji, which a delete key removes whole.
 */
class MarkedSpan
