package dev.dorravo.launcher.telegram

import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.auth.WebsiteClient
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.HttpStatusException
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.coroutines.delay
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.TimeoutException

@Serializable
data class LinkCodeRequest(val code: String, val botUsername: String)

/** Links Telegram to a password account: a code for the bot, then a wait for the bot's confirmation. */
class TelegramLinkClient(websiteUrl: String, private val pollIntervalMs: Long = 2_000) {
    private val api = websiteUrl.trimEnd('/') + "/api/launcher/telegram/link"

    suspend fun requestLinkCode(nick: String, password: String): LinkCodeRequest {
        val body = buildJsonObject { put("username", nick); put("password", password) }.toString()
        return try {
            LauncherJson.decodeFromString(Http.postJson(api, body))
        } catch (e: HttpStatusException) {
            if (e.code in 400..499) throw LauncherAuthException(WebsiteClient.serverError(e.body) ?: e.message.orEmpty())
            throw e
        }
    }

    /** Returns once the bot has confirmed [code]; throws "timed out" after [timeoutMs] or when the code expires. */
    suspend fun waitForLink(code: String, timeoutMs: Long) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val status = LauncherJson.decodeFromString<LinkStatus>(Http.getText("$api/$code"))
            if (status.status == "linked") return
            // The server drops a code the bot never confirmed; that ends the wait as a timeout too.
            if (status.status == "expired" || System.currentTimeMillis() + pollIntervalMs > deadline) {
                throw TimeoutException("Telegram link timed out")
            }
            delay(pollIntervalMs)
        }
    }

    @Serializable
    private data class LinkStatus(val status: String = "pending")
}
