package app.sync

import kotlinx.coroutines.coroutineScope

import dto.GpsItem
import dto.UserKey
import tech.solnovia.sdk.CheckSession

internal class CheckRunLambda(
    private val label: Set<GpsItem>,
    private val checkSender: ConnectionOpener,
    private val sender: CheckSession,
    private val timeout: Long,
    private val session: SyncManager,
    private val clientInfo: UserKey,
    private val checkId: String,
    private val extraGps: Set<GpsItem>,
) : suspend () -> Unit {

    override suspend fun invoke() {
        val syncer = checkSender
        val sdk = sender
        val manager = session
        val gps = clientInfo
        val id = checkId
        val extras = extraGps
        // coroutineScope returns only after every child the scope lambda starts has finished; one
        // failing child cancels the others and rethrows.
        coroutineScope(
            CheckRunScopeLambda(label, syncer, sdk, timeout, manager, gps, id, extras),
        )
    }
}
