package timeouts

import io.ktor.client.plugins.HttpTimeoutConfig

typealias TimeoutConfig = HttpTimeoutConfig
