package app.sync

import dto.UserKey
import tech.solnovia.sdk.CheckSession

/**
 * One upload step run for a session.
 */
interface DataTypeSyncer {
    suspend fun open(session: CheckSession, request: UserKey)
}
