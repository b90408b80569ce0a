package ts

/**
 * Hands out track ids to section readers.
 */
interface TrackIdSource
