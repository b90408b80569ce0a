// Stand-in for the sign-in SDK's token result callback (AAR only).
package auth

import android.os.Bundle
import exceptions.RequestException

interface TokenResultCallback {
    fun completed(result: Bundle?, error: RequestException?)
}
