package app.sync

import tech.solnovia.sdk.CheckSession

/** Uploads every data type of [session] (the first argument is the block's arity). */
internal class SyncManagerLambda(
    arity: Int,
    private val manager: SyncManager,
    private val session: CheckSession,
) : suspend () -> Unit {
    override suspend fun invoke() = manager.sync(session, false)
}
