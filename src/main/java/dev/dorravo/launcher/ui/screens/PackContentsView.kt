package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.ModDependencyLink
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.ui.i18n.AppStrings
import kotlinx.coroutines.CoroutineScope

/** An instance's contents (mods, shaders, resource packs, datapacks, other) with Modrinth browse. */
@Composable
fun PackContentsView(service: LauncherService, instance: LauncherInstance, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Text(instance.name, modifier)
}

/** Selects the tab of the linked entry, clears the filter and scrolls to it. */
internal fun navigateToLinkedDependency(
    scope: CoroutineScope,
    summary: MutableState<ContentUpdateResult?>,
    selectedCategory: MutableState<ModLoader?>,
    filterQuery: MutableState<String>,
    visibleTabs: List<PackDetailTab>,
    listState: LazyListState,
    contentEnriching: State<Boolean>,
    highlightedEntryPath: MutableState<String?>,
    link: ModDependencyLink,
) {
}

@Composable
fun ModrinthProjectGridCard(
    hit: ModrinthProjectHit,
    strings: AppStrings,
    isInstalled: Boolean,
    isInstalling: Boolean,
    onOpenDetail: () -> Unit,
    onInstallLatest: () -> Unit,
    onInstallVersion: () -> Unit,
) {
    Text(hit.title)
}

@Composable
fun ModrinthProjectListRow(
    hit: ModrinthProjectHit,
    strings: AppStrings,
    isInstalled: Boolean,
    isInstalling: Boolean,
    onOpenDetail: () -> Unit,
    onInstallLatest: () -> Unit,
    onInstallVersion: () -> Unit,
) {
    Text(hit.title)
}
