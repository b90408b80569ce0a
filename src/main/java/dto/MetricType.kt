package dto

import kotlinx.serialization.Serializable

/**
 * isCheckLevel marks the check-level metrics that the legacy endpoint also takes (MetricsSender); the
 * per-source send times go to the aux endpoint only.
 */
@Serializable
enum class MetricType(val isCheckLevel: Boolean) {
    GPS_COLLECTION_TIME(true),
    TIME_TO_FIRST_CHECK(true),
    FULL_TIME(true),
    NUM_OF_ATTEMPTS(true),
    AVERAGE_FORCE_RESULT_TIME(true),
    GPS_SEND_TIME(false),
    WIFI_SEND_TIME(false),
    CELL_SEND_TIME(false),
    APP_SEND_TIME(false),
    PC_APP_SEND_TIME(false),
    DEVICEINFO_SEND_TIME(false),
    BACKGROUND_TIME(false),
}
