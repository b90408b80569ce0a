/*
 * Turns each SDK request into an HTTP call to a resolved server address and decodes the answer.
 * Typed calls go from a public method through call, which decodes the reply, to the serializer
 * form of send, which encodes the body to JSON, and then to the text form of send, which builds
 * the URL and headers and picks GET or POST. The client functions build the clientKey and env
 * query, either from explicit values or from a session's key. Session calls use the session's
 * serviceId as host and prefer the session's user agent.
 */
package app.sync

import app.storage.ScanCache
import dto.AuxMetricsRequest
import dto.CheckConnectionRequest
import dto.CheckDeviceRequest
import dto.CheckStatus
import dto.Items
import dto.SyncRequest
import dto.SyncResult
import dto.Timestamped
import dto.LocationCheckRequest
import dto.MetricRequest
import dto.MissingRequest
import dto.PingRequest
import dto.PingResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import tech.solnovia.sdk.CheckSession
import tech.solnovia.sdk.XpointSdkApi
import dto.JurisdictionAreaDictionaryRequest
import dto.JurisdictionAreaDictionaryResponse
import dto.JurisdictionAreaRequest
import dto.JurisdictionAreaResponse

/**
 * The SDK's calls to its server. Hosts are written as `https://<prefix>.service.example`; they are
 * sent to [baseUrl] (the setting that names the server), or to the prefix itself when the config
 * gives a full `http://` address. Each call names the client as `clientKey` and `env`.
 * Error statuses throw ktor's ResponseException (the client is built with expectSuccess).
 */
class ApiClient(
    private val http: HttpClient,
    val userAgent: ScanCache<String?>,
    val baseUrl: String,
) {
    /**
     * ignoreUnknownKeys lets replies carry fields the response types lack, and encodeDefaults
     * writes properties that still hold their default values, so request bodies always contain
     * every field.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Maps a written host to the server's address; a full `http://` prefix is used as it is. */
    fun resolveUrl(host: String): String {
        val match = HOST.find(host) ?: return host.trimEnd('/')
        val prefix = match.groupValues[1]
        val rest = host.substring(match.range.last + 1)
        return (if (prefix.startsWith("http://")) prefix else baseUrl).trimEnd('/') + rest
    }

    /**
     * The lowest layer, which every request passes through except uploadLogs.
     */
    private suspend fun send(
        host: String,
        path: String,
        query: String,
        text: String?,
        type: ContentType = ContentType.Application.Json,
        session: CheckSession? = null,
    ): HttpResponse {
        // The "?" is always appended, so an empty query, as probe and the data and trace uploads
        // pass, leaves the URL ending in "?".
        val url = resolveUrl(host) + path + "?" + query
        // A session's own user agent goes before the SDK's
        val agent = session?.userAgent?.ref?.get() ?: userAgent.ref.get()
        // With no agent, this block sets no User-Agent header. The body is sent as TextContent
        // carrying type, which defaults to JSON.
        val block: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
            agent?.let { header(HttpHeaders.UserAgent, it) }
            text?.let { setBody(TextContent(it, type)) }
        }
        // A null text means GET; any text, even "{}", means POST.
        return if (text == null) http.get(url, block) else http.post(url, block)
    }

    /**
     * Encodes body with the given serializer. Every typed body is therefore sent as JSON.
     */
    private suspend fun <T> send(host: String, path: String, query: String, body: T, serializer: SerializationStrategy<T>, session: CheckSession? = null): HttpResponse =
        send(host, path, query, json.encodeToString(serializer, body), session = session)

    /**
     * Reads the whole reply as text before decoding it. A reply that does not match outSer throws
     * a serialization exception.
     */
    private suspend fun <T, R> call(
        host: String,
        path: String,
        query: String,
        body: T,
        inSer: SerializationStrategy<T>,
        outSer: DeserializationStrategy<R>,
        session: CheckSession? = null,
    ): R = json.decodeFromString(outSer, send(host, path, query, body, inSer, session).bodyAsText())

    /**
     * The key is URL-encoded; env.id is inserted as it is.
     */
    private fun client(key: String, env: EnvironmentType) = "clientKey=${key.encodeURLParameter()}&env=${env.id}"

    private fun client(session: CheckSession) = client(session.sessionKey.clientKey, session.sessionKey.environmentType)

    /** The client's features as `{name: [values]}`; an unknown client is a 404. */
    suspend fun fetchConfig(clientId: String, configUrl: String, env: EnvironmentType): Map<String, List<JsonPrimitive>> {
        // No text, so this is a GET. The reply must be a JSON object whose values are arrays of
        // primitives.
        val body = send(configUrl, CONFIG_PATH, client(clientId, env), null).bodyAsText()
        return json.decodeFromString(MapSerializer(String.serializer(), ListSerializer(JsonPrimitive.serializer())), body)
    }

    /** True when the host answers. */
    suspend fun probe(host: String): Boolean = runCatching { send(host, PROBE_PATH, "", null) }.isSuccess

    suspend fun isClientKeyValid(clientKey: String, env: EnvironmentType): Boolean {
        val body = send(env.routingUrl, KEY_PATH, client(clientKey, env), null).bodyAsText()
        // Surrounding whitespace is ignored, so "true\n" counts as true. Any other reply, "TRUE"
        // included, gives false.
        return body.trim() == "true"
    }

    /** The areas of a client key and brand. */
    suspend fun fetchJurisdictionAreaList(clientKey: String, userId: String?): List<XpointSdkApi.JurisdictionArea> {
        // splitKey yields the key part and its environment. The environment's routingUrl is the
        // host, and only the key part goes into the query.
        val (key, env) = EnvironmentType.splitKey(clientKey)
        val request = JurisdictionAreaDictionaryRequest(userId)
        val response = call(env.routingUrl, AREAS_PATH, client(key, env), request, JurisdictionAreaDictionaryRequest.serializer(), JurisdictionAreaDictionaryResponse.serializer())
        // Only the id and name of each area are kept.
        return response.jurisdictionAreas.map { XpointSdkApi.JurisdictionArea(it.id, it.name) }
    }

    /** The areas of the request's brand, the one holding its newest GPS item preferred; asked of the ja-stand host. */
    suspend fun getJurisdictionArea(sessionId: String, request: JurisdictionAreaRequest, jaStand: String, routingUrl: EnvironmentType): JurisdictionAreaResponse =
        call(jaStand, AREA_PATH, client(sessionId, routingUrl), request, JurisdictionAreaRequest.serializer(), JurisdictionAreaResponse.serializer())

    /**
     * The session supplies the host, the query and the user agent.
     */
    suspend fun locationCheck(session: CheckSession, request: LocationCheckRequest): CheckStatus =
        call(session.serviceId, CHECK_PATH, client(session), request, LocationCheckRequest.serializer(), CheckStatus.serializer(), session)

    suspend fun postPing(request: PingRequest, session: CheckSession): PingResponse =
        call(session.serviceId, PING_PATH, client(session), request, PingRequest.serializer(), PingResponse.serializer(), session)

    /** The ping cycle's form: to [endpoint], naming the check and the area the last fix was in. */
    suspend fun postPing(request: PingRequest, checkRequestId: String, endpoint: String, areaId: String?, env: EnvironmentType): PingResponse {
        // areaId is added only when non-null, and this query carries no clientKey. For example,
        // env id 1, check "a b" and no area give "env=1&checkRequestId=a%20b".
        val query = "env=${env.id}&checkRequestId=${checkRequestId.encodeURLParameter()}" + areaId?.let { "&areaId=${it.encodeURLParameter()}" }.orEmpty()
        // No session is passed, so the SDK-wide user agent is used.
        return call(endpoint, PING_PATH, query, request, PingRequest.serializer(), PingResponse.serializer())
    }

    suspend fun checkConnection(request: CheckConnectionRequest, session: CheckSession): PingResponse =
        call(session.serviceId, CONNECTION_PATH, client(session), request, CheckConnectionRequest.serializer(), PingResponse.serializer(), session)

    suspend fun sendDeviceInfo(session: CheckSession) {
        // No collection errors are reported. The context is built from the session's current check
        // id and type.
        val request = CheckDeviceRequest(
            checkContext = session.buildRequest(session.checkRequestId(), session.checkType()),
            dataCollectionErrors = emptyList(),
        )
        // The reply body is discarded; only an error status surfaces, as an exception.
        send(session.serviceId, DEVICE_PATH, client(session), request, CheckDeviceRequest.serializer(), session)
    }

    suspend fun postSdkMetrics(request: MetricRequest, session: CheckSession) {
        send(session.serviceId, METRICS_PATH, client(session), request, MetricRequest.serializer(), session)
    }

    suspend fun postMetrics(session: CheckSession, request: AuxMetricsRequest) {
        send(session.serviceId, AUX_METRICS_PATH, client(session), request, AuxMetricsRequest.serializer(), session)
    }

    /**
     * baseUrl still goes through resolveUrl, so an address in the HOST form is rewritten, and any
     * other address only loses trailing slashes. The raw response is returned to the caller.
     */
    suspend fun sendTraceRouteResponse(response: TraceRouteResponse): HttpResponse =
        send(baseUrl, TRACE_PATH, "", response, TraceRouteResponse.serializer())

    /** Resends a failed result; a 409 means the server holds it already. */
    suspend fun getMissingRequests(clientKey: String, request: MissingRequest, host: String, env: EnvironmentType) {
        // The reply is discarded. The host and environment come from the caller rather than from a
        // session.
        send(host, MISSING_PATH, client(clientKey, env), request, MissingRequest.serializer())
    }

    /** Uploads one data type's rows and errors as Items to /data/<type>. */
    suspend fun syncData(type: DataCollectionErrorType, request: SyncRequest<Timestamped>, rows: KSerializer<Timestamped>): SyncResult {
        // The first Items field is the fixed string "AAID"; the rest are copied from request.
        val items = Items("AAID", request.deviceInfo, request.userKey, request.requestId, request.items, request.errors)
        // The path comes from the enum name: lowercase() uses the root locale, so an entry named
        // GPS gives "/data/gps" on every device.
        val text = send(baseUrl, DATA_PATH + "/" + type.name.lowercase(), "", items, Items.serializer(rows)).bodyAsText()
        // A reply without "status" gives a null error. A reply that is not an object, or whose
        // status is not an object, makes jsonObject throw.
        val status = json.parseToJsonElement(text).jsonObject["status"]?.jsonObject
        // {"status":{"error":"x"}} gives "x". A missing error, a JSON null or an array or object
        // there gives null.
        return SyncResult(SyncResult.Status((status?.get("error") as? JsonPrimitive)?.contentOrNull))
    }

    /**
     * Posts directly, without send, so the body is LineWriter over the stream rather than
     * TextContent, and no session user agent applies.
     */
    suspend fun uploadLogs(deviceId: String, lines: Stream) {
        http.post(resolveUrl(baseUrl) + LOGS_PATH + "?deviceId=${deviceId.encodeURLParameter()}") {
            userAgent.ref.get()?.let { header(HttpHeaders.UserAgent, it) }
            setBody(LineWriter(lines))
        }
    }

    companion object {
        /**
         * Anchored only at the start, so this matches the first ".service.example" after the
         * prefix, and whatever follows it is kept by resolveUrl.
         */
        private val HOST = Regex("^https://(.+)\\.service\\.example")
        const val CONFIG_PATH = "/config"
        const val PROBE_PATH = "/probe"
        const val KEY_PATH = "/client-key"
        const val AREAS_PATH = "/areas"
        const val AREA_PATH = "/area"
        const val CHECK_PATH = "/check"
        const val PING_PATH = "/ping"
        const val CONNECTION_PATH = "/check-connection"
        const val DEVICE_PATH = "/device"
        const val DATA_PATH = "/data"
        const val METRICS_PATH = "/metrics"
        const val AUX_METRICS_PATH = "/metrics/aux"
        const val TRACE_PATH = "/trace-route"
        const val MISSING_PATH = "/missing"
        const val LOGS_PATH = "/logs"
    }
}
