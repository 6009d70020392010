package dev.dorravo.launcher.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private const val LAUNCH_TOAST_MS = 3_500L
private const val INSTALL_TOAST_MS = 4_500L

/** Shows [message] in the launch toast for a while, then clears it unless a newer toast replaced it. */
suspend fun showLaunchToast(message: String, toast: MutableState<String?>) = showToast(message, toast, LAUNCH_TOAST_MS)

suspend fun showInstallToast(message: String, toast: MutableState<String?>) = showToast(message, toast, INSTALL_TOAST_MS)

private suspend fun showToast(message: String, toast: MutableState<String?>, millis: Long) {
    toast.value = message
    delay(millis)
    if (toast.value == message) toast.value = null
}
