/*
 * Binds an endpoint, a token and an environment, so that one call fetches the feature config,
 * which may be null.
 */
package app.sync

class EventSender(private val sender: ClientConfigService, private val endpoint: String, private val token: String, private val request: EnvironmentType) {

    suspend operator fun invoke(): FeatureConfig? = sender.fetchConfig(endpoint, token, request)
}
