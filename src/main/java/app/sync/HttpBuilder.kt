/*
 * Turns an HTTP response outside the 2xx range into an IllegalStateException that names its
 * status.
 */
package app.sync

import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

object HttpBuilder {
    /** Throws on a non-2xx response. */
    fun checkError(response: HttpResponse) {
        if (!response.status.isSuccess()) throw IllegalStateException("Server answered ${response.status}")
    }
}
