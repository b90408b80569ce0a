package dto

import kotlinx.serialization.KSerializer

// The plugin's serializer, under the name MissingRequestWithMetadataSerializer uses.
object MissingRequestSerializer : KSerializer<MissingRequest> by MissingRequest.serializer()
