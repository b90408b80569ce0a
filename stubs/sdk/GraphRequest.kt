// Stand-in for the host SDK's server request: send() records the request; there is no network.
package sdk

import android.os.Bundle

class GraphRequest(
    val accessToken: Any?,
    val graphPath: String,
    val parameters: Bundle?,
    val httpMethod: HttpMethod,
    val callback: RequestCallback?
) {
    fun send() {
        sent.add(this)
    }

    companion object {
        @JvmField
        val sent = mutableListOf<GraphRequest>()
    }
}
