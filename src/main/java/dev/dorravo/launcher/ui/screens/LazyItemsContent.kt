/*
 * Draws one Modrinth search hit as a list row, fitting the item list and callbacks to the (scope,
 * index) content shape a lazy list calls. Membership in the two id sets gives the row its
 * installed and installing flags. The scope argument is not used.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.ui.i18n.AppStrings

class LazyItemsContent(
    private val items: List<ModrinthProjectHit>,
    private val strings: AppStrings,
    private val installedProjectIds: Set<String>,
    private val installingProjectIds: Set<String>,
    private val onInstallLatest: (ModrinthProjectHit) -> Unit,
    private val onPickVersion: (ModrinthProjectHit) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val hit = items[index]
        // Each lambda captures this hit, so every row's actions target its own project.
        ModrinthProjectListRow(
            hit = hit,
            strings = strings,
            isInstalled = hit.project_id in installedProjectIds,
            isInstalling = hit.project_id in installingProjectIds,
            onOpenDetail = { DesktopLauncher.openUrl(hit.pageUrl) },
            onInstallLatest = { onInstallLatest(hit) },
            onInstallVersion = { onPickVersion(hit) }
        )
    }
}
