package app.sync

import dto.GpsItem
import dto.UserKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import tech.solnovia.sdk.CheckSession

/** Runs the check's uploads within [timeout] ms; past it the check goes on without them. */
internal class CheckRunScopeLambda(
    label: Set<GpsItem>,
    private val syncer: DataTypeSyncer,
    private val session: CheckSession,
    private val timeout: Long,
    manager: SyncManager,
    private val userKey: UserKey,
    checkId: String,
    extras: Set<GpsItem>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withTimeoutOrNull(timeout) { syncer.open(session, userKey) }
    }
}
