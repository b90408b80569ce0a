package app.sync

/**
 * A [SyncRepo] kept in this process.
 */
interface LocalSyncRepo<T> : SyncRepo<T>
