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
        p1: CheckSession,
        p2: CheckRequestType,
        p3: Boolean,
        p4: Boolean,
        p5: suspend (CheckSession, Boolean) -> Unit,
    ): Any? = when (variant) {
        0 -> receiver.legacyCheck(p1, p2, p4, p5)
        else -> receiver.syncCheck(p1, p2, p4, p5)
    }
}
