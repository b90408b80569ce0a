// Stand-in for the host SDK's current access token.
package auth

object AccessTokenProvider {
    @JvmStatic
    var token: Any? = null

    @JvmStatic
    fun currentAccessToken(): Any? = token
}
