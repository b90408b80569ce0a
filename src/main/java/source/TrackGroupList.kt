package source

import common.ClientConfigService

/**
 * A fixed list of track groups.
 */
class TrackGroupList(private val groups: Array<ClientConfigService?>) {

    @JvmField
    val length: Int = groups.size

    fun get(index: Int): ClientConfigService? {
        return groups[index]
    }
}
