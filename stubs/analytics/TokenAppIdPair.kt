// Stand-in for the app-events key: an access token and an app id.
package analytics

data class TokenAppIdPair(val accessToken: String?, val applicationId: String)
