package dto

import kotlinx.serialization.KSerializer

// The plugin's serializer, under the name the hand-written ones use.
object SystemInfoSerializer : KSerializer<SystemInfo> by SystemInfo.serializer()
