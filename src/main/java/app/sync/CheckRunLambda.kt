/*
 * Runs a check inside its own coroutine scope by passing every constructor value to
 * CheckRunScopeLambda, so invoke returns only after all child coroutines started there complete.
 */
package app.sync

import kotlinx.coroutines.coroutineScope

import dto.GpsItem
import dto.UserKey
import tech.solnovia.sdk.CheckSession

internal class CheckRunLambda(
    private val label: Set<GpsItem>,
    private val syncer: DataTypeSyncer,
    private val session: CheckSession,
    private val timeout: Long,
    private val manager: SyncManager,
    private val userKey: UserKey,
    private val checkId: String,
    private val extras: Set<GpsItem>,
) : suspend () -> Unit {

    override suspend fun invoke() {
        coroutineScope(
            CheckRunScopeLambda(label, syncer, session, timeout, manager, userKey, checkId, extras),
        )
    }
}
