/*
 * Same call as refreshAccountProfile: refreshes the player profile, always passing true.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.LauncherService

internal suspend fun refreshNestedAccountProfile(service: LauncherService) {
    service.refreshPlayerProfile(true)
}
