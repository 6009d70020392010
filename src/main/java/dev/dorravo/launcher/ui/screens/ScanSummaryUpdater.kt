/*
 * Replaces the shared summary with a fresh content scan of an instance.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.LauncherInstance

internal suspend fun refreshSummary(
    service: LauncherService,
    liveInstance: LauncherInstance,
    summary: MutableState<ContentUpdateResult?>
) {
    // Unlike rescanLiveInstance, scans the instance exactly as passed, without looking up the
    // service's current copy.
    summary.value = service.scanInstanceContent(liveInstance)
}
