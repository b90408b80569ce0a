package common

import java.util.UUID

object MediaConstants {
    @JvmField
    val DEFAULT_UUID = UUID(0L, 0L)
}
