/*
 * Loads the launch state shown for one instance.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.LaunchSettings

internal suspend fun loadLaunchState(
    service: LauncherService,
    instance: LauncherInstance
): Pair<Boolean, LaunchSettings> {
    // Both lookups use the instance id and run one after the other, pairing override presence with
    // settings.
    return service.hasInstanceLaunchOverride(instance.id) to service.loadInstanceLaunch(instance.id)
}
