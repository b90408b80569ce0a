package dto

/** What DataSyncTask hands to the API, which sends it as Items. */
class SyncRequest<T>(
    val deviceInfo: SystemInfo,
    val checkRequestId: String?,
    val userKey: UserKey,
    val requestId: String,
    val items: Set<T>,
    val errors: Set<String>,
)
