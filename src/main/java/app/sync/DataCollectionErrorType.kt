package app.sync

import kotlinx.serialization.Serializable

/** The kinds of collected data; each is synced and reported on its own. */
@Serializable
enum class DataCollectionErrorType { GPS, SYNCHRONOUS_GPS, WIFI, SYNCHRONOUS_WIFI, CELL, APPLICATION, PC_APPLICATION, DEVICEINFO }
