/*
 * Links a launcher account to Telegram: it requests a link code from the website, shows the bot
 * hint, waits for confirmation, then completes the link through the service. Results reach the UI
 * only through the passed Compose state holders, and failures go to service.reportError, not an
 * error field.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.telegram.TelegramLinkClient
import dev.dorravo.launcher.ui.i18n.AppStrings

internal suspend fun linkTelegramAccount(linkLoading: MutableState<Boolean>, nick: String, strings: AppStrings, config: State<LauncherConfig>, password: MutableState<String>, linkCode: MutableState<String>, statusMessage: MutableState<String>, service: LauncherService) {
        linkLoading.value = true
        val result = runCatching {
            val client = TelegramLinkClient(config.value.websiteUrl)
            val requested = client.requestLinkCode(nick = nick, password = password.value)
            linkCode.value = requested.code
            statusMessage.value = strings.authLinkBotHint(requested.botUsername, requested.code)

            // Wait up to ten minutes for the bot to confirm the link.
            client.waitForLink(requested.code, 600000L)
        }
        result.onSuccess {
            // Uses the code stored in linkCode before the wait; a null account still counts as
            // linked and shows the generic message.
            val account = service.completeTelegramLink(linkCode.value)
            statusMessage.value = account?.let { strings.welcome(it.username) } ?: strings.telegramLinked
        }
        result.onFailure { error ->
            val message = when {
                // Any error whose message contains "timed out", in any letter case, maps to the
                // timeout text; otherwise the auth message is preferred, then the raw message,
                // then loginError.
                error.message?.contains("timed out", ignoreCase = true) == true ->
                    strings.telegramLinkTimeout
                else -> (error as? LauncherAuthException)?.userMessage() ?: error.message ?: strings.loginError
            }
            service.reportError(tag = "Telegram link", error = RuntimeException(message))
        }
        linkLoading.value = false
}
