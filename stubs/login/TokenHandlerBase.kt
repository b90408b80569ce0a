// Stand-in for the sign-in SDK's token handler base (AAR only): it records the last result.
package login

import android.os.Bundle
import exceptions.RequestException

abstract class TokenHandlerBase {
    var lastRequest: LoginRequest? = null
    var lastResult: Bundle? = null
    var lastError: RequestException? = null

    open fun handleTokenResult(request: LoginRequest, result: Bundle?, error: RequestException?) {
        lastRequest = request
        lastResult = result
        lastError = error
    }
}
