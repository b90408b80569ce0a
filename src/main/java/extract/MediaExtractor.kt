package extract

/**
 * What an extension's extractor constructor builds.
 */
interface MediaExtractor
