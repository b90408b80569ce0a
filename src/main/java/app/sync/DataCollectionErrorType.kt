package app.sync

import kotlinx.serialization.Serializable

@Serializable
enum class DataCollectionErrorType {
    GPS,
    SYNCHRONOUS_GPS,
    WIFI,
    SYNCHRONOUS_WIFI,
    CELL,
    APPLICATION,
    PC_APPLICATION,
    DEVICEINFO,
}
