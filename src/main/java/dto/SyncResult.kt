package dto

/** The answer to an upload; status.error is set when the server refused it. */
data class SyncResult(val status: Status) {
    data class Status(val error: String? = null)
}
