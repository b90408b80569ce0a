package app.sync

import tech.solnovia.sdk.CheckResult

/** A check's answer as the callback form of a check hands it on. */
class StandardPayload(val result: CheckResult)
