package analytics;

/**
 * Outcome of one upload attempt; SUCCESS is the only non-failure constant.
 */
public enum UploadResult {
    SUCCESS,
    SERVER_ERROR,
    NO_CONNECTIVITY,
    UNKNOWN_ERROR
}
