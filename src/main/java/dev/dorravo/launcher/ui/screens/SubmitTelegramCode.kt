/*
 * Signs in with a code from the Telegram bot, setting the loading flag around the service call and
 * reporting the outcome through the status or error state.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.ui.i18n.AppStrings

internal suspend fun submitTelegramCode(telegramLoading: MutableState<Boolean>, service: LauncherService, telegramCode: MutableState<String>, strings: AppStrings, statusMessage: MutableState<String>, errorMessage: MutableState<String>) {
        telegramLoading.value = true
        val result = runCatching {
            service.loginWithTelegramCode(telegramCode.value)
        }
        result.onSuccess { account ->
            telegramCode.value = ""
            statusMessage.value = strings.welcome(account.username)
        }
        result.onFailure { error ->
            errorMessage.value = (error as? LauncherAuthException)?.userMessage() ?: error.message ?: strings.loginError
        }
        telegramLoading.value = false
    }
