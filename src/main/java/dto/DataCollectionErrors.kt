package dto

import app.sync.DataCollectionErrorType
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so both must be present when decoding.
 */
@Serializable
data class DataCollectionErrors(
    val type: DataCollectionErrorType,
    val errors: List<ModuleFailure>
)
