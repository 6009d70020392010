/*
 * Calls the server website's launcher API. The three sign-in calls post JSON to paths under
 * /api/launcher and turn the returned session into a HORIZON account. The profile call sends the
 * account's access token. Any 4xx answer to a sign-in becomes a LauncherAuthException carrying the
 * server's own error text, and other failures pass through unchanged.
 */
package dev.dorravo.launcher.auth

import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.HttpStatusException
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The server website's launcher API: sign-in and the player profile. */
class WebsiteClient(websiteUrl: String) {
    private val api = websiteUrl.trimEnd('/') + "/api/launcher"

    suspend fun loginWithPassword(username: String, password: String): LauncherAccount =
        signIn("$api/login", buildJsonObject { put("username", username); put("password", password) }.toString())

    /**
     * Only the Telegram code is trimmed. The username and password are sent exactly as typed.
     */
    suspend fun loginWithTelegramCode(code: String): LauncherAccount =
        signIn("$api/login/telegram", buildJsonObject { put("code", code.trim()) }.toString())

    suspend fun completeTelegramLink(code: String): LauncherAccount =
        signIn("$api/telegram/link/$code/complete", "{}")

    suspend fun profile(account: LauncherAccount): PlayerProfile =
        Http.getJson("$api/profile", account.accessToken)

    private suspend fun signIn(url: String, body: String): LauncherAccount {
        val text = try {
            Http.postJson(url, body)
        } catch (e: HttpStatusException) {
            // A 4xx is a refused sign-in. The player sees the body's error field, or the exception
            // message when the body has none. 5xx and other statuses are rethrown as they are.
            if (e.code in 400..499) throw LauncherAuthException(serverError(e.body) ?: e.message.orEmpty())
            throw e
        }
        val session = LauncherJson.decodeFromString<Session>(text)
        return LauncherAccount(session.username, session.uuid, session.accessToken, AccountType.HORIZON)
    }

    @Serializable
    private data class Session(val username: String, val uuid: String, val accessToken: String)

    companion object {
        /** The `error` text of a refused call, if the body carries one. */
        fun serverError(body: String): String? =
            runCatching { LauncherJson.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
    }
}
