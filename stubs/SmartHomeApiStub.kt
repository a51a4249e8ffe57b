// Stand-in for the Smart Home API server, which commands real locks, lights, garage doors and
// thermostats and can't be had here: an HTTP server on 127.0.0.1 (okhttp's MockWebServer) that
// answers every path of the SDK's API services from state that the requests change. Its accounts
// and devices are given by the code that starts it.
package stubs

import com.google.gson.Gson
import java.net.InetAddress
import java.time.Instant
import java.util.Collections
import java.util.Random
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Answers the SDK's HTTP calls from in-memory accounts, devices, logs and access entries: each
 * request is recorded, then a synchronized dispatcher routes it by method and path, and every
 * handler either returns a Reply or throws one through fail, which becomes the status code and
 * JSON body. Login, refresh and password reset need no token; every other path needs an
 * Authorization header holding an access token from issueTokens, and each refresh token works
 * once. One counter, lastId, numbers accounts, devices, entries, log records and tokens alike, and
 * device lists are paged two at a time.
 */
class SmartHomeApiStub {
    class Account(val id: Int, val email: String, val password: String, val profile: MutableMap<String, Any?>) {
        var firebaseToken: String? = null
    }

    private class Reply(val code: Int, val body: Any?) : Exception()

    private val gson = Gson()
    private val random = Random()
    private val server = MockWebServer()
    private var lastId = 0
    private val accounts = mutableListOf<Account>()
    private val accessTokens = mutableMapOf<String, Account>()
    private val refreshTokens = mutableMapOf<String, Account>()

    /** Every request received, in order. */
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())

    /** Devices by the JSON keys the device list sends; "user" is the owner's account id. */
    val devices = mutableListOf<MutableMap<String, Any?>>()
    val propertyDevices = mutableListOf<MutableMap<String, Any?>>()
    val logs = mutableListOf<Map<String, Any?>>()
    val accessEntries = mutableListOf<MutableMap<String, Any?>>()
    private val pageSize = 2

    init {
        server.dispatcher =
            object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
    }

    /** Starts the server on 127.0.0.1 and returns the base URL that the SDK's apiUrl takes. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    fun addAccount(email: String, password: String, firstName: String, lastName: String, phone: String) =
        Account(++lastId, email, password, mutableMapOf("first_name" to firstName, "last_name" to lastName, "email" to email, "phone" to phone))
            .also { accounts.add(it); it.profile["id"] = it.id }

    /** Adds a device of owner's; fields add to or replace the defaults, "id" to null among them. */
    fun addDevice(owner: Account, type: String, name: String, vararg fields: Pair<String, Any?>) =
        mutableMapOf<String, Any?>(
            "id" to (++lastId).toString(), "type" to type, "name" to name, "property" to listOf<Int>(),
            "battery_level" to 100, "serial_num" to "SN-$lastId", "is_active" to true, "user" to owner.id,
        ).also { it.putAll(fields); devices.add(it) }

    fun addPropertyDevice(serialNum: String, firmwareVersion: String, product: String, property: Int?) =
        newPropertyDevice(serialNum, firmwareVersion, product).also { it["property"] = property?.toString() }

    fun device(id: String) = devices.first { it["id"] == id }

    /** Makes every access token issued so far unknown, so the next call with one gets a 403. */
    @Synchronized
    fun expireTokens() = accessTokens.clear()

    @Synchronized
    fun isValidAccessToken(token: String) = token in accessTokens

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        requests.add(request)
        val reply =
            try {
                route(request.method!!, request.requestUrl!!.encodedPath.trimEnd('/'), request)
            } catch (e: Reply) {
                e
            }
        return MockResponse().setResponseCode(reply.code).apply {
            reply.body?.let { setBody(gson.toJson(it)) }
            if (reply.code == 401) setHeader("WWW-Authenticate", "Token")
        }
    }

    private fun route(method: String, path: String, request: RecordedRequest): Reply {
        val body = request.body.readUtf8().takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, Map::class.java) } ?: mapOf<String, Any?>()
        val parts = path.trim('/').split('/')
        val id = parts.getOrNull(2)
        val call = "$method $path"
        when (call) {
            "POST /v2/login" -> {
                val account = accounts.firstOrNull { it.email == body["username"] && it.password == body["password"] }
                    ?: fail(400, "non_field_errors" to listOf("Unable to log in with provided credentials."))
                return Reply(200, issueTokens(account))
            }
            "POST /v2/refresh_token" -> {
                val account = refreshTokens.remove(body["refresh_token"]) ?: fail(401, "detail" to "Invalid refresh token.")
                return Reply(200, issueTokens(account))
            }
            "POST /v2/password/reset" -> {
                val email = body["email"] as? String
                if (email == null || '@' !in email) fail(400, "email" to listOf("Enter a valid email address."))
                return Reply(200, mapOf("detail" to "Password reset e-mail has been sent to $email."))
            }
        }
        val account = authenticate(request)
        return when {
            call == "GET /v2/firebase-token" -> Reply(200, mapOf("token" to account.firebaseToken))
            call == "GET /v2/mobile-pass" ->
                Reply(200, mapOf("oauth" to issueTokens(account).let { mapOf("access_token" to it["token"], "refresh_token" to it["refresh_token"], "expires_on" to it["expires_on"]) }, "pass_id" to "PASS-${account.id}"))
            call == "GET /v2/user/me" -> Reply(200, account.profile)
            call == "PUT /v2/user/me" -> {
                (body["email"] as? String)?.let { if ('@' !in it) fail(400, "email" to listOf("Enter a valid email address.")) }
                body.forEach { (key, value) -> account.profile[key as String] = value }
                Reply(200, account.profile)
            }
            call == "GET /v2/device" ->
                page(devices.filter { it["user"] == account.id }, request, request.requestUrl!!.queryParameter("page")!!.toInt(), pageSize)
            call == "GET /v2/log" -> {
                val url = request.requestUrl!!
                page(logs.filter { it["device"].toString() == url.queryParameter("device") }, request, url.queryParameter("page")!!.toInt(), url.queryParameter("limit")!!.toInt())
            }
            method == "PUT" && parts.size == 4 && path == "/v2/device/$id/${parts[3]}" -> command(account, id!!, parts[3], body)
            method == "PUT" && path == "/v1/devices/$id/settings" -> thermostat(account, id!!, body)
            path == "/v4/properties/$id/devices" -> propertyDevicesOf(method, id!!, body, request)
            call == "POST /v4/unaffiliated/devices" -> {
                if (propertyDevices.any { it["serial_num"] == body["serial_num"] }) fail(400, "serial_num" to listOf("device with this serial num already exists."))
                if ((body["firmware_version"] as? String).isNullOrBlank()) fail(400, "firmware_version" to listOf("This field may not be blank."))
                Reply(201, newPropertyDevice(body["serial_num"] as String, body["firmware_version"] as String, body["product"] as? String))
            }
            call == "GET /v2/access" -> page(accessEntries.filter { it["group"] == account.id }, request, 1, Int.MAX_VALUE)
            call == "POST /v2/access" -> {
                checkTimes(body)
                val entry = mutableMapOf<String, Any?>("id" to ++lastId, "group" to account.id, "user_id" to ++lastId, "code" to "%06d".format(random.nextInt(1_000_000)), "is_code" to true, "is_active" to true)
                updateEntry(entry, body)
                accessEntries.add(entry)
                Reply(201, mapOf("code" to entry["code"]))
            }
            path == "/v2/access/$id" -> {
                val entry = accessEntries.firstOrNull { it["group"] == account.id && it["user_id"].toString() == id } ?: fail(404, "detail" to "Not found.")
                if (method == "DELETE") {
                    accessEntries.remove(entry)
                    return Reply(204, null)
                }
                checkTimes(body)
                Reply(200, updateEntry(entry, body))
            }
            else -> fail(404, "detail" to "Not found.")
        }
    }

    private fun fail(code: Int, error: Pair<String, Any?>): Nothing = throw Reply(code, mapOf(error))

    /** No credentials get a 401 challenge; an unknown or expired token gets a 403. */
    private fun authenticate(request: RecordedRequest): Account {
        val header = request.getHeader("Authorization") ?: fail(401, "detail" to "Authentication credentials were not provided.")
        return accessTokens[header.removePrefix("Token ")] ?: fail(403, "detail" to "Invalid token.")
    }

    private fun issueTokens(account: Account): Map<String, String?> {
        val token = "tok-${++lastId}-${random.nextInt(Int.MAX_VALUE)}"
        val refreshToken = "ref-${++lastId}-${random.nextInt(Int.MAX_VALUE)}"
        accessTokens[token] = account
        refreshTokens[refreshToken] = account
        account.firebaseToken = "fb-${account.id}-$lastId"
        return mapOf("token" to token, "refresh_token" to refreshToken, "firebase_token" to account.firebaseToken, "expires_on" to Instant.now().plusSeconds(3600).toString())
    }

    /** One page of items, with next set while pages remain. */
    private fun page(items: List<Any>, request: RecordedRequest, page: Int, size: Int): Reply {
        val from = minOf(items.size, (page - 1) * size)
        val to = from + minOf(size, items.size - from)
        val url = request.requestUrl!!
        return Reply(200, mapOf(
            "count" to items.size,
            "next" to if (to < items.size) url.newBuilder().setQueryParameter("page", "${page + 1}").toString() else null,
            "previous" to if (page > 1) url.newBuilder().setQueryParameter("page", "${page - 1}").toString() else null,
            "results" to items.subList(from, to),
        ))
    }

    private fun ownedDevice(account: Account, id: String): MutableMap<String, Any?> {
        val device = devices.firstOrNull { it["id"] == id } ?: fail(404, "detail" to "Not found.")
        if (device["user"] != account.id) fail(403, "detail" to "You do not have permission to perform this action.")
        return device
    }

    private fun log(account: Account, device: Map<String, Any?>, event: String) =
        logs.add(mapOf("id" to ++lastId, "created_at" to Instant.now().toString(), "event_data" to event, "device" to (device["id"] as String).toInt(), "user" to account.id))

    private fun command(account: Account, id: String, action: String, body: Map<*, *>): Reply {
        val device = ownedDevice(account, id)
        val type = device["type"]
        when {
            action in listOf("lock", "unlock") && type in listOf("lock", "garage_door") -> device["state"] = action + "ed"
            action in listOf("on", "off") && type in listOf("switch", "dimmer") -> device["state"] = action
            action == "set_level" && type == "dimmer" -> {
                val level = (body["level"] as Double).toInt()
                if (level !in 0..100) fail(400, "error" to "level must be between 0 and 100")
                device["level"] = level
                device["state"] = if (level == 0) "off" else "on"
            }
            else -> fail(400, "error" to "A $type device does not take $action.")
        }
        val event = if (action == "set_level") "level ${device["level"]}" else device["state"] as String
        log(account, device, event)
        return Reply(200, mapOf("message" to "${device["name"]}: $event"))
    }

    private fun thermostat(account: Account, id: String, body: Map<*, *>): Reply {
        val device = ownedDevice(account, id)
        if (device["type"] != "thermostat") fail(400, "error" to "A ${device["type"]} device has no thermostat settings.")
        @Suppress("UNCHECKED_CAST")
        val settings = device.getOrPut("settings") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        val changed = body.map { (key, value) -> (key as String) to if (value is Double) value.toInt() else value }
        settings.putAll(changed)
        val text = changed.joinToString(", ") { (key, value) -> "$key=$value" }
        log(account, device, "settings $text")
        return Reply(200, "Settings updated: $text")
    }

    private fun newPropertyDevice(serialNum: String, firmwareVersion: String, product: String?) =
        mutableMapOf<String, Any?>(
            "id" to (++lastId).toString(), "name" to "$product $serialNum", "serial_num" to serialNum, "firmware_version" to firmwareVersion,
            "product" to product, "property" to null, "created_at" to Instant.now().toString(),
        ).also { propertyDevices.add(it) }

    private fun propertyDevicesOf(method: String, propertyId: String, body: Map<*, *>, request: RecordedRequest): Reply {
        if (method == "GET") return page(propertyDevices.filter { it["property"] == propertyId }, request, request.requestUrl!!.queryParameter("page")!!.toInt(), pageSize)
        val device = propertyDevices.firstOrNull { it["serial_num"] == body["serial_number"] } ?: fail(400, "serial_num" to listOf("No device with this serial number."))
        if (device["property"] != null) fail(400, "non_field_errors" to listOf("The device already belongs to a property."))
        device["property"] = propertyId
        device["updated_at"] = Instant.now().toString()
        return Reply(201, device)
    }

    private fun checkTimes(body: Map<*, *>) {
        if ((body["end_time"] as String) <= (body["start_time"] as String)) fail(400, "__all__" to listOf("end_time must be after start_time."))
    }

    private fun updateEntry(entry: MutableMap<String, Any?>, body: Map<*, *>): MutableMap<String, Any?> {
        body.forEach { (key, value) -> entry[key as String] = value }
        entry["property"] = (body["property"] as List<*>).map { (it as Double).toInt() }
        return entry
    }
}
