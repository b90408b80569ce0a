package extract

/**
 * A track output that keeps nothing.
 */
class DiscardingOutput : SampleOutput
