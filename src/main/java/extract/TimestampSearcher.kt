/*
 * Searches an input for a target timestamp, and is then told when the seek finishes.
 */
package extract

import extractor.ExtractorInput

interface TimestampSearcher {
    fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): SearchResult

    fun onSeekFinished()
}
