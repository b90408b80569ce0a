package app.sync

internal class StandCheckLambda(
    private val config: FeatureConfig,
) {
    // Yields the first "stand" entry, then each following one until there is none left.
    fun invoke(): Sequence<String> = sequence {
        // Throws on first iteration when no "stand" entry exists; never yields empty.
        var previousStand: String? = config.getString("stand")!!
        while (previousStand != null) {
            yield(previousStand)
            previousStand = config.getNextEntry("stand", previousStand)
        }
    }
}
