package common

/**
 * A group of tracks that carry the same content.
 */
class TrackGroup
