package app.sync

/**
 * What a session handle needs from the platform.
 */
interface Services {
    val clock: WallClock
}
