package dto

import kotlinx.serialization.KSerializer

// The plugin's serializer, under the name the hand-written ones use.
object JurisdictionAreaSerializer : KSerializer<JurisdictionArea> by JurisdictionArea.serializer()
