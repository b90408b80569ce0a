package extract

import subtitle.ParseOptions

/**
 * Type -1: the target is before this range (timestamp is the first one found); 0: seek to
 * position; -2: the target is after it (continue from position); -3: nothing found.
 */
data class SearchResult(val type: Int, val timestamp: Long, val position: Long) {
    companion object {
        @JvmField
        val NOT_FOUND = SearchResult(-3, ParseOptions.TIME_UNSET, -1)
    }
}
