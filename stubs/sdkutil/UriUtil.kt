// Stands in for the ads SDK's URI helper.
package sdkutil

import android.net.Uri
import android.os.Bundle
import sdk.SdkSettings

object UriUtil {

    // Only String extras become query parameters.
    fun buildUri(authority: String, path: String, parameters: Bundle): Uri {
        val builder = Uri.Builder().scheme("https").authority(authority).path(path)
        for (key in parameters.keySet()) {
            val value = parameters.get(key)
            if (value is String) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build()
    }

    fun getDialogAuthority(): String {
        return SdkSettings.domain
    }
}
