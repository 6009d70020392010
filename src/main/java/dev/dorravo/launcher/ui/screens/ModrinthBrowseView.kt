package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.ContentEntry
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.modrinth.ModrinthSearchResult
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.PackContentScanLoading
import dev.dorravo.launcher.ui.components.VersionPickerDialog
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val BROWSE_PAGE_SIZE = 8
private val projectKey: (Any?) -> Any? = { (it as ModrinthProjectHit).project_id }

/** Modrinth projects of [kind] for [instance]'s game version and loader, a page at a time. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ModrinthBrowse(
    service: LauncherService,
    instance: LauncherInstance,
    tabs: List<PackDetailTab>,
    kind: ModLoader,
    onKind: (ModLoader) -> Unit,
    installed: List<ContentEntry>,
    installing: Set<String>,
    onResult: (ContentUpdateResult) -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = appStrings()
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf("relevance") }
    var category by remember(kind) { mutableStateOf<String?>(null) }
    var layout by remember { mutableStateOf(ModrinthBrowseLayout.GRID) }
    var page by remember(kind, query, sort, category) { mutableIntStateOf(0) }
    var result by remember { mutableStateOf<ModrinthSearchResult?>(null) }
    var categories by remember(kind) { mutableStateOf(emptyList<String>()) }
    var picking by remember { mutableStateOf<ModrinthProjectHit?>(null) }

    LaunchedEffect(kind) {
        runCatching { service.modrinthCategories(kind) }.onSuccess { categories = it }.onFailure { service.reportError("Modrinth categories", it) }
    }
    LaunchedEffect(instance.mcVersion, instance.loader, kind, query, sort, category, page) {
        if (query.isNotBlank()) delay(300)
        runCatching { service.searchModrinth(instance, kind, query.trim(), sort, category, page * BROWSE_PAGE_SIZE, BROWSE_PAGE_SIZE) }
            .onSuccess { result = it }
            .onFailure { service.reportError("Modrinth search", it) }
    }

    val hits = result?.hits.orEmpty()
    val installedIds = installed.mapNotNull { it.projectId }.toSet()
    val onInstallLatest: (ModrinthProjectHit) -> Unit = { hit ->
        scope.launch { installLatestVersion(service, instance, hit.project_id, kind, hit.title, onResult) }
    }
    val onPickVersion: (ModrinthProjectHit) -> Unit = { picking = it }

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ContentTabs(tabs.filter { it.category != ModLoader.OTHER }, kind, null, onKind)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(strings.modrinthBrowseSearch) },
                leadingIcon = { Icon(HfIcons.search, null) },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            HfFilterChip(strings.modrinthBrowseViewGrid, layout == ModrinthBrowseLayout.GRID, { layout = ModrinthBrowseLayout.GRID })
            HfFilterChip(strings.modrinthBrowseViewList, layout == ModrinthBrowseLayout.LIST, { layout = ModrinthBrowseLayout.LIST })
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(strings.modrinthBrowseSortLabel, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
            listOf("relevance" to strings.modrinthBrowseSortRelevance, "downloads" to strings.modrinthBrowseSortDownloads, "updated" to strings.modrinthBrowseSortUpdated)
                .forEach { (index, label) -> HfFilterChip(label, sort == index, { sort = index }) }
            if (categories.isNotEmpty()) Text(strings.modrinthBrowseCategoryLabel, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
            categories.forEach { c -> HfFilterChip(c, category == c, { category = if (category == c) null else c }) }
        }
        Text(
            listOfNotNull(
                strings.modrinthBrowseContext(instance.mcVersion, instance.loader.id),
                result?.let { strings.modrinthBrowseResultsCount(it.hits.size, it.total_hits) },
                strings.modrinthBrowsePopularHint.takeIf { query.isBlank() },
            ).joinToString(" · "),
            color = HfColors.muted,
            style = MaterialTheme.typography.labelSmall,
        )
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                result == null -> PackContentScanLoading(listOf(strings.modrinthBrowseSearching))
                hits.isEmpty() -> Text(strings.nothingFound, color = HfColors.muted)
                layout == ModrinthBrowseLayout.GRID -> LazyVerticalGrid(
                    GridCells.Adaptive(320.dp),
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    val key = GridItemsKey(projectKey, hits)
                    val content = GridItemsContent(hits, strings, installedIds, installing, onInstallLatest, onPickVersion)
                    items(
                        count = hits.size,
                        key = { key(it)!! },
                        span = GridItemsSpan({ _, _ -> GridItemSpan(1) }, hits),
                        contentType = GridItemsContentType(GridItemsNullKey, hits),
                        itemContent = { content(this, it) },
                    )
                }
                else -> LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val key = LazyItemsKey(projectKey, hits)
                    val content = LazyItemsContent(hits, strings, installedIds, installing, onInstallLatest, onPickVersion)
                    items(
                        count = hits.size,
                        key = { key(it)!! },
                        contentType = LazyItemsContentType(LazyItemsNullKey, hits),
                        itemContent = { content(this, it) },
                    )
                }
            }
        }
        result?.takeIf { it.total_hits > BROWSE_PAGE_SIZE }?.let { r ->
            val pages = (r.total_hits + BROWSE_PAGE_SIZE - 1) / BROWSE_PAGE_SIZE
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                GhostButton(strings.modrinthBrowsePrevPage, { page-- }, enabled = page > 0)
                Text(strings.modrinthBrowsePageLabel(page + 1, pages), color = HfColors.text, style = MaterialTheme.typography.labelMedium)
                Text(strings.modrinthBrowsePageRange(r.offset + 1, r.offset + r.hits.size, r.total_hits), color = HfColors.muted, style = MaterialTheme.typography.labelSmall)
                GhostButton(strings.modrinthBrowseNextPage, { page++ }, enabled = page + 1 < pages)
            }
        }
    }
    picking?.let { hit ->
        val entry = installed.firstOrNull { it.projectId == hit.project_id }
        if (entry == null) {
            VersionPickerDialog(service, instance, hit, kind, onDismiss = { picking = null }, onInstalled = onResult)
        } else {
            VersionPickerDialog(service, instance, hit.project_id, hit.title, kind, entry, entry.installedVersionId, onDismiss = { picking = null }, onInstalled = onResult)
        }
    }
}
