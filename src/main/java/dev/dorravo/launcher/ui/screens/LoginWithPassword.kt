/*
 * Signs in with the username and password held in Compose state, setting the loading flag around
 * the service call and writing either a welcome status or an error text.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.ui.i18n.AppStrings

internal suspend fun loginWithPassword(passwordLoading: MutableState<Boolean>, service: LauncherService, username: MutableState<String>, password: MutableState<String>, strings: AppStrings, statusMessage: MutableState<String>, errorMessage: MutableState<String>) {
        passwordLoading.value = true
        val result = runCatching {
            service.loginWithPassword(username.value, password.value)
        }
        result.onSuccess { account ->
            password.value = ""
            statusMessage.value = strings.welcome(account.username)
        }
        result.onFailure { error ->
            errorMessage.value = (error as? LauncherAuthException)?.userMessage() ?: error.message ?: strings.loginError
        }
        passwordLoading.value = false
    }
