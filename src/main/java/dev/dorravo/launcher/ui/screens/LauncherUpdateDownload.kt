/*
 * Downloads the launcher update with a busy flag raised, hands a successful download to the
 * service to open, and reports only failures that ExceptionFilter does not count as expected.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.errors.ExceptionFilter

/** Downloads the launcher update, opens it, and reports failures that are not ignorable. */
internal suspend fun launcherUpdateDownload(
  updateDownloading: MutableState<Boolean>,
  service: LauncherService,
  showLauncherUpdateConfirm: MutableState<Boolean>,
) {
  updateDownloading.value = true
  // Download failures are caught here, so they do not skip the flag resets at the end.
  val result = runCatching { service.downloadLauncherUpdate() }
  result.onSuccess { service.openLauncherUpdate(it) }
  result.exceptionOrNull()?.let { cause ->
    if (!ExceptionFilter.isExpected(cause)) {
      service.reportError("Launcher update", cause)
    }
  }
  updateDownloading.value = false
  showLauncherUpdateConfirm.value = false
}
