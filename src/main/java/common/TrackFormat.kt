package common

/**
 * The format of one media track.
 */
class TrackFormat(@JvmField val sampleMimeType: String?)
