package location

/**
 * Where the SDK gets the device's location from.
 */
interface LocationSource {
    suspend fun getLastLocation(): Any?

    fun cancelSubscription()
}
