package extract

interface TimestampSearcher {
    fun searchForTimestamp(input: ReadableInput, targetTimestamp: Long): SearchResult

    fun onSeekFinished()
}
