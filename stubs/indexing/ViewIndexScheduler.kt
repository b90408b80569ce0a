// Stand-in for the host SDK's view indexer: sends a request and keeps the digest it was sent for.
package indexing

import java.util.Timer
import sdk.GraphRequest

class ViewIndexScheduler {
    var indexingTimer: Timer? = null
    var previousDigest: String? = null

    fun sendIndexingRequest(request: GraphRequest?, digest: String?) {
        if (request == null) {
            return
        }
        request.send()
        previousDigest = digest
    }

    companion object {
        @JvmField
        val tag: String = "ViewIndexScheduler"
    }
}
