package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.LauncherInstance

internal suspend fun rescanLiveInstance(
    service: LauncherService,
    liveInstance: LauncherInstance,
    summary: MutableState<ContentUpdateResult?>
) {
    // Prefer the service's current copy of the instance, falling back to the one on screen
    val updatedInstance = service.instances.value.firstOrNull { it.id == liveInstance.id } ?: liveInstance
    // Scanning the looked-up copy picks up changes the service made after this screen captured its
    // instance.
    summary.value = service.scanInstanceContent(updatedInstance)
}
