package app.sync

import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckSession

// Bound reference to Checker.legacyCheck (variant 0) or Checker.syncCheck (any other variant).
// The first boolean argument is not passed on.
internal class CheckFunctionRef(
    private val receiver: Checker,
    private val variant: Int,
) : suspend (CheckSession, CheckRequestType, Boolean, Boolean, suspend (CheckSession, Boolean) -> Unit) -> Any? {
    override suspend fun invoke(
        session: CheckSession,
        type: CheckRequestType,
        ignored: Boolean,
        isFirst: Boolean,
        onData: suspend (CheckSession, Boolean) -> Unit,
    ): Any? = when (variant) {
        0 -> receiver.legacyCheck(session, type, isFirst, onData)
        else -> receiver.syncCheck(session, type, isFirst, onData)
    }
}
