package app.sync

import tech.solnovia.sdk.CheckSession
import dto.UserKey

/**
 * Runs the given syncer for [session].
 */
suspend fun syncCoroutine(syncer: DataTypeSyncer, session: CheckSession, userKey: UserKey) {
    // Exceptions from open, including a failed send, reach the caller.
    syncer.open(session, userKey)
}
