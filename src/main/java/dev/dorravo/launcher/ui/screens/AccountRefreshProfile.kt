/*
 * Suspends until the service refreshes the player profile, always passing true.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.LauncherService

internal suspend fun refreshAccountProfile(service: LauncherService) {
    service.refreshPlayerProfile(true)
}
