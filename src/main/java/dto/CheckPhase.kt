package dto

import kotlinx.serialization.Serializable

// No phase is known yet and no caller sets one; constants come with the server contract.
@Serializable
enum class CheckPhase
