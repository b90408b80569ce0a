/*
 * Holds a count, a factor and an enabled flag as public fields.
 */
package mediasource

class TuningParams(
    @JvmField val count: Int,
    @JvmField val factor: Float,
    @JvmField val enabled: Boolean
)
