// Stand-in for the host SDK's view-tree upload request builder.
package android.support.v4.media.session

import android.os.Bundle
import sdk.GraphRequest
import sdk.HttpMethod

class c_2 {
    companion object {
        // Builds, but does not send, the request that uploads a view tree.
        @JvmStatic
        fun i(tree: String, accessToken: Any?, appId: String?): GraphRequest? {
            val parameters = Bundle()
            parameters.putString("tree", tree)
            return GraphRequest(accessToken, "$appId/app_indexing", parameters, HttpMethod.POST, null)
        }
    }
}
