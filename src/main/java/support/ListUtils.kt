package support

object ListUtils {
    // Pairs the items with their duration.
    fun wrap(items: List<*>, duration: Long): Any = items to duration
}
