package source

import common.TrackGroup

/**
 * A fixed list of track groups.
 */
class TrackGroupList(private val groups: Array<TrackGroup?>) {

    @JvmField
    val length: Int = groups.size

    fun get(index: Int): TrackGroup? {
        return groups[index]
    }
}
