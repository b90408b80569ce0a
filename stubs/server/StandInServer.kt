// Stand-in for the location-check SDK's server: loopback only, answers computed from stubs/server/data.json.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * The calls, relative to [baseUrl]; the SDK's API client uses exactly these paths.
 *
 *   Path               Method  Request body (dto)                    Answer (dto)
 *   /probe             GET     -                                     true (endpoint probe of a stand host)
 *   /config            GET     -                                     {feature: [values]}; 404 unknown key/env
 *   /client-key        GET     -                                     true | false
 *   /areas             POST    JurisdictionAreaDictionaryRequest     JurisdictionAreaDictionaryResponse
 *   /area              POST    JurisdictionAreaRequest               JurisdictionAreaResponse
 *   /check             POST    LocationCheckRequest                  CheckStatus
 *   /force-check       POST    LocationCheckRequest | CommonRequest  ForceCheckInitResponse
 *   /force-check/status POST   ForceCheckStatusRequest               ForceCheckStatusResponse
 *   /ping              POST    PingRequest                           PingResponse
 *   /check-connection  POST    CheckConnectionRequest                PingResponse
 *   /device            POST    CheckDeviceRequest                    ApiResponse; 400 without deviceId/userId
 *   /data/<type>       POST    Items | BatchedItems (type = DataCollectionErrorType name, any case)  SyncResult
 *   /metrics           POST    MetricRequest                         ApiResponse
 *   /metrics/aux       POST    AuxMetricsRequest                     ApiResponse; 400 if list sizes differ
 *   /trace-route       POST    TraceRouteResponse                    ApiResponse; 400 unknown checkRequestId
 *   /missing           POST    MissingRequest                        ApiResponse; 409 if held (key + requestId)
 *   /logs              POST    text/plain, one log line a line       ApiResponse
 *
 * Every call carries the client key without its environment prefix as query parameter `clientKey`
 * and the environment id as `env` (a check may name the key in checkContext.clientId instead);
 * /logs also carries `deviceId`. An unknown key gives 403 where the answer depends on the key.
 * The server keeps the User-Agent header of the last request in [lastUserAgent].
 * Shapes: TraceRouteResponse is {checkRequestId, traces: [[TraceRouteItem]]}; SyncResult is
 * {status: {error}}; the check token ("jwt") is unsigned base64url JSON {id, status, exp};
 * expirationTime and exp are epoch seconds; the config's stand, ja-stand and stand-<area id>
 * features all list [baseUrl].
 */
class StandInServer(dataFile: File = File(DATA_FILE)) {

    private class Area(val id: String, val name: String, val minLat: Double, val minLng: Double, val maxLat: Double, val maxLng: Double) {
        fun holds(lat: Double, lng: Double) = lat in minLat..maxLat && lng in minLng..maxLng
        fun json() = buildJsonObject { put("id", id); put("name", name) }
    }

    private class Client(val key: String, val envs: List<String>?, val brands: Map<String, List<String>>, val features: JsonObject)

    private class Fix(val lat: Double, val lng: Double, val timestamp: Long)

    private class IssuedCheck(val at: Long, val intervalSeconds: Int, val status: JsonObject)

    private class Reply(val code: Int, val body: String)

    private val areas: List<Area>
    private val clients: Map<String, Client>
    private val lock = Any()
    private val store = HashMap<String, MutableList<JsonElement>>()
    private val checks = HashMap<String, IssuedCheck>()
    private val jobs = HashMap<String, JsonObject>()
    private val lastFix = HashMap<String, Fix>()
    private val heldMissing = HashSet<Pair<String, String>>()
    private var http: HttpServer? = null

    /** The User-Agent header of the last request, null before any. */
    @Volatile
    var lastUserAgent: String? = null
        private set

    init {
        val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
        areas = data.getValue("areas").jsonArray.map {
            val area = it.jsonObject
            val box = area.getValue("box").jsonObject
            Area(area.str("id")!!, area.str("name")!!, box.num("minLat"), box.num("minLng"), box.num("maxLat"), box.num("maxLng"))
        }
        clients = data.getValue("clients").jsonArray.associate {
            val client = it.jsonObject
            val brands = client.getValue("brands").jsonObject.mapValues { (_, ids) -> ids.jsonArray.map { id -> id.text() } }
            client.str("key")!! to Client(client.str("key")!!, (client["envs"] as? JsonArray)?.map { e -> e.text() }, brands, client["features"]?.jsonObject ?: JsonObject(emptyMap()))
        }
    }

    val port: Int get() = http?.address?.port ?: error("not started")

    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port"

    /** Listens on loopback; port 0 takes a free one. */
    fun start(port: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            try { serve(exchange) } finally { exchange.close() }
        }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** What was uploaded under [kind]: device, gps/wifi/… (the /data type, lower case), metrics, aux-metrics, trace-route, missing, logs, checks, pings. */
    fun received(kind: String): List<JsonElement> = synchronized(lock) { store[kind].orEmpty().toList() }

    private fun serve(exchange: HttpExchange) {
        lastUserAgent = exchange.requestHeaders.getFirst("User-Agent") ?: lastUserAgent
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
        val text = exchange.requestBody.readBytes().decodeToString()
        val reply = try {
            synchronized(lock) { route(exchange.requestMethod, exchange.requestURI.path.trimEnd('/'), query, text) }
        } catch (e: Exception) {
            // Unparseable or incomplete bodies are the client's fault.
            Reply(400, failure(e.toString()))
        }
        val bytes = reply.body.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, query: Map<String, String>, text: String): Reply {
        val key = query["clientKey"]
        val env = query["env"]
        if (method == "GET") return when (path) {
            PROBE -> Reply(200, "true")
            CONFIG -> client(key, env)?.let { Reply(200, config(it).toString()) } ?: Reply(404, failure("unknown client"))
            CLIENT_KEY -> Reply(200, (client(key, env) != null).toString())
            else -> Reply(404, failure("no such call"))
        }
        if (method != "POST") return Reply(405, failure("method"))
        if (path == LOGS) {
            val lines = text.lines().filter { it.isNotEmpty() }
            keep("logs", buildJsonObject { put("deviceId", query["deviceId"]); put("lines", JsonArray(lines.map(::JsonPrimitive))) })
            return ok()
        }
        val body = Json.parseToJsonElement(text).jsonObject
        return when {
            path == AREAS -> withClient(key, env) { client ->
                val list = areasOf(client, body.str("clientBrand")).map { it.json() }
                Reply(200, buildJsonObject { put("jurisdictionAreas", JsonArray(list)); put("debugInfo", debugInfo()) }.toString())
            }
            path == AREA -> withClient(key, env) { client -> Reply(200, preferableArea(client, body).toString()) }
            path == CHECK -> withClient(key ?: body.obj("checkContext")?.str("clientId"), env) { client ->
                Reply(200, check(client, body).also { keep("checks", it) }.toString())
            }
            path == FORCE_CHECK -> withClient(key ?: body.obj("checkContext")?.str("clientId"), env) { client ->
                val jobId = UUID.randomUUID().toString()
                jobs[jobId] = check(client, body).also { keep("checks", it) }
                Reply(200, buildJsonObject { put("jobId", jobId); put("debugInfo", debugInfo()) }.toString())
            }
            path == FORCE_CHECK_STATUS -> {
                val jobId = body.str("jobId")!!
                val result = jobs[jobId] ?: return Reply(404, failure("unknown job"))
                Reply(200, buildJsonObject {
                    put("debugInfo", debugInfo()); put("jobId", jobId); put("jobStatus", JOB_DONE); put("data", result)
                    for (name in listOf("jwt", "jurisdictionArea", "userId", "clientId", "latitude", "longitude")) result[name]?.let { put(name, it) }
                }.toString())
            }
            path == PING || path == CHECK_CONNECTION -> {
                keep("pings", body)
                Reply(200, ping(body.str("checkRequestId")).toString())
            }
            path == DEVICE -> {
                val context = body.obj("checkContext")
                if (context?.str("deviceId").isNullOrEmpty() || context?.str("userId").isNullOrEmpty()) return Reply(400, failure("deviceId and userId are required"))
                keep("device", body)
                ok()
            }
            path.startsWith("$DATA/") -> {
                val type = path.removePrefix("$DATA/").lowercase()
                val deviceId = body.obj("userKey")?.str("deviceId")
                if (deviceId.isNullOrEmpty()) return Reply(200, syncResult("userKey.deviceId is empty"))
                keep(type, body)
                // Uploaded fixes count for a later force check that brings none.
                val rows = (body["rows"] as? JsonArray).orEmpty().takeIf { type == "gps" || type == "synchronous_gps" }.orEmpty() + (body["gpsRows"] as? JsonArray).orEmpty()
                newestFix(rows)?.let { if (it.timestamp >= (lastFix[deviceId]?.timestamp ?: Long.MIN_VALUE)) lastFix[deviceId] = it }
                Reply(200, syncResult(null))
            }
            path == METRICS -> { keep("metrics", body); ok() }
            path == AUX_METRICS -> {
                val sizes = listOf("types", "values", "timestamps").map { body.getValue(it).jsonArray.size }
                if (sizes.distinct().size != 1) return Reply(400, failure("types, values and timestamps differ in size: $sizes"))
                keep("aux-metrics", body)
                ok()
            }
            path == TRACE_ROUTE -> {
                if (body.str("checkRequestId") !in checks) return Reply(400, failure("unknown check request id"))
                keep("trace-route", body)
                ok()
            }
            path == MISSING -> {
                val requestId = body.getValue("clientInfo").jsonObject.str("requestId")!!
                // MissingRequest requires these; a body without them is a 400.
                body.getValue("clientTimestamp"); body.getValue("errorCode")
                if (!heldMissing.add((key ?: "") to requestId)) return Reply(409, failure("already held"))
                keep("missing", body)
                ok()
            }
            else -> Reply(404, failure("no such call"))
        }
    }

    private fun client(key: String?, env: String?): Client? =
        clients[key]?.takeIf { client -> env == null || client.envs == null || env in client.envs }

    private inline fun withClient(key: String?, env: String?, answer: (Client) -> Reply): Reply =
        client(key, env)?.let(answer) ?: Reply(403, failure("invalid client key"))

    // The file's features, with every stand host pointing back here.
    private fun config(client: Client): JsonObject {
        val self = JsonArray(listOf(JsonPrimitive(baseUrl)))
        val stands = areasOf(client, null).associate { "stand-${it.id}" to self }
        return JsonObject(client.features + stands + mapOf("stand" to self, "ja-stand" to self))
    }

    // A null or empty brand means every brand of the key.
    private fun areasOf(client: Client, brand: String?): List<Area> {
        val ids = if (brand.isNullOrEmpty()) client.brands.values.flatten().distinct() else client.brands[brand].orEmpty()
        return ids.mapNotNull { id -> areas.firstOrNull { it.id == id } }
    }

    private fun preferableArea(client: Client, body: JsonObject): JsonObject {
        val info = body.getValue("clientInfo").jsonObject
        val fix = newestFix(body["gpsItems"] as? JsonArray)
        val own = areasOf(client, info.str("clientBrand"))
        val preferable = fix?.let { f -> own.firstOrNull { it.holds(f.lat, f.lng) } }
        return buildJsonObject {
            preferable?.let { put("preferableArea", it.json()) }
            put("candidateAreas", JsonArray(own.filter { it !== preferable }.map { it.json() }))
            put("debugInfo", debugInfo())
        }
    }

    // ALLOWED when the newest fix lies in the session's area, or in any of the key's areas when none is set.
    private fun check(client: Client, body: JsonObject): JsonObject {
        val context = body.obj("checkContext")
        val info = body.obj("clientInfo")
        val deviceId = context?.str("deviceId") ?: info?.str("deviceId")
        val brand = context?.str("clientBrandId") ?: info?.str("clientBrand")
        val areaId = context?.str("jurisdictionAreaId") ?: info?.obj("jurisdictionArea")?.str("id")
        val fix = newestFix(body["gpsItems"] as? JsonArray)?.also { f -> deviceId?.let { lastFix[it] = f } }
            ?: deviceId?.let { lastFix[it] }
        val allowedAreas = areasOf(client, brand).filter { areaId == null || it.id == areaId }
        val area = fix?.let { f -> allowedAreas.firstOrNull { it.holds(f.lat, f.lng) } }
        val status = if (area != null) "ALLOWED" else "DENIED"
        val errors = when {
            area != null -> emptyList()
            fix == null -> listOf(checkError(ERROR_NO_LOCATION, "No location was sent", "No location"))
            allowedAreas.isEmpty() -> listOf(checkError(ERROR_OUTSIDE_AREA, "Area ${areaId ?: ""} is not available for this client", "Area not available"))
            else -> listOf(checkError(ERROR_OUTSIDE_AREA, "Location is outside ${allowedAreas.joinToString { it.name }}", "Outside the area"))
        }
        val interval = client.features["next-check-interval"]?.jsonArray?.firstOrNull()?.text()?.toIntOrNull() ?: DEFAULT_INTERVAL
        val requestId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val expiry = now / 1000 + interval
        val token = buildJsonObject { put("id", requestId); put("status", status); put("exp", expiry) }.toString()
        val result = buildJsonObject {
            put("errors", JsonArray(errors))
            put("requestId", requestId)
            put("status", status)
            put("nextCheckInterval", interval)
            put("nextCheckType", "INTERVAL")
            put("debugInfo", debugInfo())
            put("jwt", Base64.getUrlEncoder().withoutPadding().encodeToString(token.encodeToByteArray()))
            put("userId", context?.str("userId") ?: info?.str("userId"))
            put("clientId", client.key)
            fix?.let { put("latitude", it.lat); put("longitude", it.lng) }
            area?.let { put("jurisdictionArea", it.json()) }
            put("expirationTime", expiry.toDouble())
        }
        checks[requestId] = IssuedCheck(now, interval, result)
        return result
    }

    // FORCE_CHANGE_IP when the last check under that id is past its interval.
    private fun ping(checkRequestId: String?): JsonObject {
        val last = checkRequestId?.let { checks[it] }
        val overdue = last != null && System.currentTimeMillis() > last.at + last.intervalSeconds * 1000L
        return buildJsonObject {
            if (overdue) put("code", "FORCE_CHANGE_IP")
            put("debugInfo", debugInfo())
            put("serverTime", System.currentTimeMillis())
        }
    }

    private fun newestFix(items: List<JsonElement>?): Fix? = items.orEmpty().map { it.jsonObject }
        .maxByOrNull { it.long("timestamp") }
        ?.let { Fix(it.long("latitudeE6") / 1e6, it.long("longitudeE6") / 1e6, it.long("timestamp")) }

    private fun keep(kind: String, item: JsonElement) {
        store.getOrPut(kind) { mutableListOf() }.add(item)
    }

    private fun checkError(code: Int, description: String, summary: String) =
        buildJsonObject { put("code", code); put("description", description); put("shortSummary", summary) }

    private fun debugInfo() = buildJsonObject { put("backendVersion", BACKEND_VERSION) }

    private fun ok() = Reply(200, buildJsonObject { put("debugInfo", debugInfo()) }.toString())

    private fun syncResult(error: String?) = buildJsonObject { put("status", buildJsonObject { put("error", error) }) }.toString()

    private fun failure(message: String) = buildJsonObject { put("error", message) }.toString()

    private fun JsonObject.str(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

    private fun JsonObject.obj(name: String): JsonObject? = this[name] as? JsonObject

    private fun JsonObject.num(name: String): Double = (getValue(name) as JsonPrimitive).doubleOrNull!!

    private fun JsonObject.long(name: String): Long = (getValue(name) as JsonPrimitive).longOrNull!!

    private fun JsonElement.text(): String = (this as JsonPrimitive).content

    companion object {
        const val PROBE = "/probe"
        const val CONFIG = "/config"
        const val CLIENT_KEY = "/client-key"
        const val AREAS = "/areas"
        const val AREA = "/area"
        const val CHECK = "/check"
        const val FORCE_CHECK = "/force-check"
        const val FORCE_CHECK_STATUS = "/force-check/status"
        const val PING = "/ping"
        const val CHECK_CONNECTION = "/check-connection"
        const val DEVICE = "/device"
        const val DATA = "/data"
        const val METRICS = "/metrics"
        const val AUX_METRICS = "/metrics/aux"
        const val TRACE_ROUTE = "/trace-route"
        const val MISSING = "/missing"
        const val LOGS = "/logs"

        const val DATA_FILE = "stubs/server/data.json"
        const val ERROR_OUTSIDE_AREA = 1001
        const val ERROR_NO_LOCATION = 1002
        const val JOB_DONE = "COMPLETED"
        private const val DEFAULT_INTERVAL = 300
        private const val BACKEND_VERSION = "stand-in"

        /** Starts the stand-in: `[port [data file]]`; port 0 or none takes a free one. Prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(File(args.getOrElse(1) { DATA_FILE })).start(args.getOrNull(0)?.toInt() ?: 0)
            println(server.baseUrl)
        }
    }
}
