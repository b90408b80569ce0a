package model

import kotlinx.serialization.Serializable

/** How a session runs; sent as CheckContext.sdkMode. */
@Serializable
enum class SessionMode { SDK, VERIFY }
