package tech.solnovia.sdk

import app.sync.SyncManager

/** What sends a check's data: the uploads. */
internal class CheckSender(val syncManager: SyncManager)
