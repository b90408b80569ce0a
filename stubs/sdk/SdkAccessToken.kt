// Stand-in for the host SDK's access-token statics.
package sdk

import java.util.Date

object SdkAccessToken {
    @JvmField
    val referenceDate = Date(0L)
}
