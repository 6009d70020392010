// Stand-in for the server website's launcher API: sign-in, Telegram link and player profile over stubs/data/accounts.json; /stub calls play the bot's part.
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.io.File
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The website's accounts and sessions. The pass is inactive unless a test's own `POST /stub/pass` sets it. */
class WebsiteStub(dataDir: File) {
    private class Account(val username: String, val password: String?, var telegramLinked: Boolean, val profile: JsonObject) {
        val uuid = UUID.nameUUIDFromBytes("account:$username".toByteArray()).toString()
        var pass = pass(false, 0)
    }

    private class Code(val account: Account, val expiresAt: Long, var linked: Boolean = false) {
        fun status() = if (linked) "linked" else if (System.currentTimeMillis() > expiresAt) "expired" else "pending"
    }

    private val accounts = Json.parseToJsonElement(File(dataDir, "accounts.json").readText()).jsonArray.map { it.jsonObject }.map {
        Account(it.str("username"), it["password"]?.jsonPrimitive?.contentOrNull, it["telegramLinked"]?.jsonPrimitive?.boolean == true, it["profile"]!!.jsonObject)
    }.associateBy { it.username.lowercase() }
    private val sessions = ConcurrentHashMap<String, Account>()
    private val signInCodes = ConcurrentHashMap<String, Code>()
    private val linkCodes = ConcurrentHashMap<String, Code>()
    private val random = SecureRandom()
    @Volatile
    private var codeTtlMs = 10 * 60_000L

    fun install(server: StubHttp) {
        server.route("POST", "/api/launcher/login") { req ->
            passwordAccount(req)?.let(::session) ?: StubReply.error(401, WRONG_PASSWORD)
        }
        server.route("POST", "/api/launcher/login/telegram") { req ->
            val code = signInCodes.remove(req.json().str("code").trim().uppercase())
            if (code?.status() != "pending") StubReply.error(401, "Unknown or expired sign-in code") else session(code.account)
        }
        server.route("POST", "/api/launcher/telegram/link") { req ->
            val account = passwordAccount(req) ?: return@route StubReply.error(401, WRONG_PASSWORD)
            if (account.telegramLinked) return@route StubReply.error(409, "Telegram is already linked to this account")
            StubReply.json(buildJsonObject { put("code", newCode(linkCodes, account)); put("botUsername", BOT) }.toString())
        }
        server.route("GET", "/api/launcher/telegram/link/(\\w+)") { req ->
            val code = linkCodes[req.group(1)] ?: return@route StubReply.error(404, "Unknown link code")
            StubReply.json(buildJsonObject { put("status", code.status()) }.toString())
        }
        server.route("POST", "/api/launcher/telegram/link/(\\w+)/complete") { req ->
            val code = linkCodes[req.group(1)]
            if (code?.status() != "linked") StubReply.error(409, "The bot has not confirmed this code") else session(linkCodes.remove(req.group(1))!!.account)
        }
        server.route("GET", "/api/launcher/profile") { req ->
            val a = req.bearer?.let(sessions::get) ?: return@route StubReply.error(401, "Not signed in")
            StubReply.json(JsonObject(a.profile + mapOf("username" to JsonPrimitive(a.username), "pass" to a.pass, "telegramLinked" to JsonPrimitive(a.telegramLinked))).toString())
        }
        server.route("POST", "/stub/bot/code") { req ->
            val account = accounts[req.json().str("username").lowercase()]?.takeIf { it.telegramLinked }
                ?: return@route StubReply.error(404, "No account with Telegram linked by that name")
            StubReply.json(buildJsonObject { put("code", newCode(signInCodes, account)) }.toString())
        }
        server.route("POST", "/stub/bot/link/(\\w+)/confirm") { req ->
            val code = linkCodes[req.group(1)]
            when (code?.status()) {
                null -> StubReply.error(404, "Unknown link code")
                "pending" -> StubReply.json("{}").also { code.linked = true; code.account.telegramLinked = true }
                else -> StubReply.error(410, "The link code has expired")
            }
        }
        server.route("POST", "/stub/code-ttl") { req ->
            codeTtlMs = req.json()["ms"]!!.jsonPrimitive.long
            StubReply.json("{}")
        }
        server.route("POST", "/stub/pass") { req ->
            val body = req.json()
            val account = accounts[body.str("username").lowercase()] ?: return@route StubReply.error(404, "No such account")
            account.pass = pass(body["active"]!!.jsonPrimitive.boolean, body["daysLeft"]?.jsonPrimitive?.int ?: 0)
            StubReply.json("{}")
        }
    }

    private fun passwordAccount(req: StubRequest): Account? {
        val body = req.json()
        return accounts[body.str("username").trim().lowercase()]?.takeIf { it.password != null && it.password == body.str("password") }
    }

    private fun session(account: Account): StubReply {
        val token = UUID.randomUUID().toString()
        sessions[token] = account
        return StubReply.json(buildJsonObject { put("username", account.username); put("uuid", account.uuid); put("accessToken", token) }.toString())
    }

    private fun newCode(into: MutableMap<String, Code>, account: Account): String {
        val code = (1..6).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
        into[code] = Code(account, System.currentTimeMillis() + codeTtlMs)
        return code
    }

    companion object {
        const val BOT = "HorizonFrontierBot"
        private const val WRONG_PASSWORD = "Wrong username or password"
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private fun pass(active: Boolean, daysLeft: Int) = buildJsonObject { put("active", active); put("daysLeft", daysLeft) }
        private fun StubRequest.json() = Json.parseToJsonElement(body.ifBlank { "{}" }).jsonObject
        private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull.orEmpty()
    }
}
