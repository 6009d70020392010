/*
 * Shows one instance's content as a lazy list of typed rows, or swaps it for a Modrinth browse
 * panel. Remembered state holds the scan result, the chosen tab, the search text, the highlighted
 * entry and the version dialog target. An effect keyed on the service's current copy of the
 * instance fills or refreshes the scan summary. The visible tabs, filtered entries and row list
 * are rebuilt from that summary on each recomposition. Entry rows toggle, update, pick versions
 * and follow or install dependency links, and results come back through one callback that replaces
 * the summary. The later functions build the Modrinth project cards, their heading and actions,
 * and a short download-count format.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.DataObject
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.ContentEntry
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.DependencyKind
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModDependencyLink
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.IconGhostButton
import dev.dorravo.launcher.ui.components.LoaderIcon
import dev.dorravo.launcher.ui.components.ModsStepScanLoadingOverlay
import dev.dorravo.launcher.ui.components.PackContentScanLoading
import dev.dorravo.launcher.ui.components.RemoteIcon
import dev.dorravo.launcher.ui.components.ScrollableLazyPage
import dev.dorravo.launcher.ui.components.VersionPickerDialog
import dev.dorravo.launcher.ui.components.hfHandCursor
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfBorder
import dev.dorravo.launcher.ui.theme.hfCardHover
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The number of dependency chips shown before a show-more chip. For example, 5 links show 3 chips
 * and one for the other 2.
 */
private const val DEPENDENCIES_SHOWN = 3
private val conflictRed = Color(0xFFF87171)

/** An instance's contents (mods, shaders, resource packs, datapacks, other) with Modrinth browse. */
@Composable
fun PackContentsView(service: LauncherService, instance: LauncherInstance, onBack: () -> Unit, modifier: Modifier = Modifier) {
    val strings = appStrings()
    val scope = rememberCoroutineScope()
    val instances by service.instances.collectAsState()
    // Takes the service's current copy when it has one, else the copy passed in, so edits made
    // elsewhere reach this view and restart the scan effect.
    val live = instances.firstOrNull { it.id == instance.id } ?: instance
    // Keyed on the instance id, so opening another instance starts from a null summary, which
    // shows the loading row.
    val summary = remember(instance.id) { mutableStateOf<ContentUpdateResult?>(null) }
    // Null means no explicit choice; it is resolved to MODS further down.
    val selectedCategory = remember { mutableStateOf<ModLoader?>(null) }
    val filterQuery = remember { mutableStateOf("") }
    // The path of the entry reached through a dependency link. Switching tabs, editing the search
    // and tapping the updates chip all clear it.
    val highlighted = remember { mutableStateOf<String?>(null) }
    var updatesOnly by remember { mutableStateOf(false) }
    var browsing by remember { mutableStateOf(false) }
    var picking by remember { mutableStateOf<ContentEntry?>(null) }
    val listState = rememberLazyListState()
    val scan by service.contentScanProgress.collectAsState()
    val queue by service.modrinthInstallQueueIds.collectAsState()
    // True only while a scan is reported and a summary already exists, meaning a later pass is
    // refining entries already on screen rather than doing the first load.
    val enriching = remember { derivedStateOf { scan != null && summary.value != null } }
    // Keeps the last reported fraction, so the loading overlay holds its value between scan
    // updates.
    val scanProgress = remember { mutableStateOf(0f) }
    val expectedSeconds = remember { mutableStateOf(3) }
    // Every install, update and version result replaces the whole summary with the one the service
    // returns.
    val onResult: (ContentUpdateResult) -> Unit = { summary.value = it }
    // Indexed by scan.step, and step 0 is used when no scan is reported, so this order must match
    // the step numbers.
    val stepLabels = listOf(strings.scanContentStepFolders, strings.scanContentStepMetadata, strings.scanContentStepDependencies, strings.scanContentStepUpdates)

    // The first scan reads the instance as passed; a changed copy from the service (an edit) is scanned again.
    LaunchedEffect(live) {
        // The first run, with no summary yet, does the full refresh; later runs rescan. The effect
        // restarts whenever live stops being equal to the previous key.
        runCatching { if (summary.value == null) refreshSummary(service, live, summary) else rescanLiveInstance(service, live, summary) }
            .onFailure {
                // A failure before any result sets an empty summary, so the list leaves the
                // loading row and shows the empty card instead.
                if (summary.value == null) summary.value = ContentUpdateResult(live.id, emptyList())
                service.reportError("Scan ${live.name}", it)
            }
    }
    // Only non-null scans write, so the fraction is kept after the scan ends.
    LaunchedEffect(scan) { scan?.let { scanProgress.value = it.fraction } }

    val entries = summary.value?.entries.orEmpty()
    // The four fixed tabs are always listed. Other is added only when at least one entry falls
    // into OTHER.
    val visibleTabs = listOf(
        PackDetailTab(ModLoader.MODS, HfIcons.extension, strings.contentTabMods),
        PackDetailTab(ModLoader.SHADERS, Icons.Filled.WbSunny, strings.contentTabShaders),
        PackDetailTab(ModLoader.RESOURCE_PACKS, Icons.Filled.Palette, strings.contentTabResourcePacks),
        PackDetailTab(ModLoader.DATAPACKS, Icons.Filled.DataObject, strings.contentTabDatapacks),
    ) + listOfNotNull(PackDetailTab(ModLoader.OTHER, HfIcons.folderOpen, strings.contentTabOther).takeIf { entries.any { it.category == ModLoader.OTHER } })
    // A remembered tab that is no longer visible falls back to MODS without clearing the stored
    // choice, for example Other after its last entry goes.
    val category = selectedCategory.value?.takeIf { c -> visibleTabs.any { it.category == c } } ?: ModLoader.MODS
    val onSelectCategory: (ModLoader) -> Unit = { selectedCategory.value = it; highlighted.value = null }
    val onLink = linkedDependencyHandler(scope, summary, selectedCategory, filterQuery, visibleTabs, listState, enriching, highlighted)
    // Following a dependency link sets aside the updates-only filter so the linked entry shows.
    val updatesFilter = updatesOnly && highlighted.value == null
    // Trimmed and lower-cased, so " Sodium " becomes "sodium". An empty query matches every entry.
    val query = filterQuery.value.trim().lowercase()
    val inTab = entries.filter { it.category == category }
    // An entry is kept when the query is a substring of its lower-cased name or file name and,
    // with the updates filter on, it has an update. For example, "sodium" matches the file
    // "Sodium-fabric.jar".
    val shown = inTab.filter { e -> (query.isEmpty() || query in e.name.lowercase() || query in e.fileName.lowercase()) && (!updatesFilter || e.hasUpdate) }
    // navigateToLinkedDependency relies on this order. With its target in the tab, the query
    // cleared and the updates filter suspended by the highlight, the entries follow Tabs, Search,
    // the optional Enriching row and SearchSummary.
    val rows = buildList {
        add(PackDetailListRow.Tabs)
        add(PackDetailListRow.Search)
        when {
            summary.value == null -> add(PackDetailListRow.Loading)
            else -> {
                if (enriching.value) add(PackDetailListRow.Enriching)
                // The empty card and the shown-of-total line exclude each other. A tab with
                // entries but no matches gets both the total line and the no-matches line.
                if (inTab.isEmpty()) add(PackDetailListRow.Empty) else add(PackDetailListRow.SearchSummary(shown.size, inTab.size))
                if (inTab.isNotEmpty() && shown.isEmpty()) add(PackDetailListRow.NoMatches)
                // A divider follows each entry but the last: with 3 entries, entries 0 and 1 get
                // one.
                shown.forEachIndexed { i, e -> add(PackDetailListRow.Entry(e, i < shown.lastIndex)) }
            }
        }
        add(PackDetailListRow.BottomSpacer)
    }

    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        GlassCard(Modifier.fillMaxWidth()) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                IconGhostButton(Icons.AutoMirrored.Filled.ArrowBack, strings.back, onBack)
                LoaderIcon(live.loader, live.loader.displayName, null)
                Column(Modifier.weight(1f)) {
                    Text(live.name, color = HfColors.text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text("${strings.packContents} · MC ${live.mcVersion} · ${live.loader.displayName}", color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                }
                // Counted over every category, not just the open tab. Each update reports through
                // onResult, which relies on hasUpdate entries carrying an updateVersionId.
                val updates = entries.filter { it.hasUpdate }
                if (updates.isNotEmpty() && !browsing) {
                    GlowButton(strings.updateAllContent, { updates.forEach { service.updateContentEntryAsync(live, it, it.updateVersionId!!, onResult) } }, icon = HfIcons.upgrade)
                }
                GhostButton(
                    if (browsing) strings.packContents else strings.addContentFromModrinth,
                    { browsing = !browsing },
                    icon = if (browsing) HfIcons.inventory2 else HfIcons.cloudDownload,
                )
            }
        }
        if (browsing) {
            // The open tab is passed to the browse panel, except Other, which is passed on as
            // MODS.
            ModrinthBrowse(service, live, visibleTabs, category.takeIf { it != ModLoader.OTHER } ?: ModLoader.MODS, onSelectCategory, entries, queue, onResult, Modifier.weight(1f))
        } else ScrollableLazyPage(Modifier.weight(1f), state = listState, values = PaddingValues(bottom = 8.dp)) {
            // Entry rows are keyed by file path, so an entry keeps its row state across filtering,
            // and the other rows use their string form. Paths must be unique, as a lazy list
            // rejects duplicate keys.
            items(rows, key = { (it as? PackDetailListRow.Entry)?.entry?.path ?: it.toString() }) { row ->
                when (row) {
                    // Counts cover all entries per category. A tab with no entries is missing from
                    // the map and shows 0.
                    PackDetailListRow.Tabs -> ContentTabs(visibleTabs, category, entries.groupingBy { it.category }.eachCount(), onSelectCategory)
                    PackDetailListRow.Search -> Row(
                        Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedTextField(
                            value = filterQuery.value,
                            onValueChange = { filterQuery.value = it; highlighted.value = null },
                            placeholder = { Text(strings.searchPackContent) },
                            leadingIcon = { Icon(HfIcons.search, null) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        // The chip shows updatesFilter, not updatesOnly. So when a highlight has
                        // suspended the filter, a tap sets updatesOnly to true again and clears
                        // the highlight, which turns the filter back on.
                        HfFilterChip(strings.filterUpdatesOnly, updatesFilter, { updatesOnly = !updatesFilter; highlighted.value = null })
                    }
                    PackDetailListRow.Loading -> GlassCard(Modifier.fillMaxWidth()) {
                        // scan.step picks the label, so it must stay within the four step labels.
                        ModsStepScanLoadingOverlay(category.folder, live.name, expectedSeconds, scanProgress, stepLabels[scan?.step ?: 0])
                    }
                    PackDetailListRow.Enriching -> PackContentScanLoading(listOf(stepLabels[scan?.step ?: 0]), compact = true)
                    PackDetailListRow.Empty -> GlassCard(Modifier.fillMaxWidth()) {
                        Text(strings.packContentEmpty, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
                        Text(strings.packContentEmptyHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        GhostButton(strings.addContentFromModrinth, { browsing = true }, icon = HfIcons.cloudDownload)
                    }
                    is PackDetailListRow.SearchSummary ->
                        Text(strings.shownCount(row.shown, row.total), color = HfColors.muted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(bottom = 6.dp))
                    PackDetailListRow.NoMatches -> Text(strings.nothingFound, color = HfColors.muted, style = MaterialTheme.typography.bodyMedium)
                    is PackDetailListRow.Entry -> ContentEntryRow(
                        row = row,
                        tabIcon = visibleTabs.first { it.category == row.entry.category }.icon,
                        highlighted = row.entry.path == highlighted.value,
                        installing = row.entry.projectId in queue,
                        strings = strings,
                        onToggle = { enabled ->
                            summary.value?.let { snapshot ->
                                summary.value = snapshot.copy(entries = snapshot.entries.map { if (it.path == row.entry.path) it.copy(enabled = enabled) else it })
                                // The switch flips at once because the summary copy is replaced
                                // first. toggleContent then gets the new state along with the
                                // snapshot taken before the change.
                                scope.launch { toggleContent(service, live, row, enabled, summary, snapshot) }
                            }
                        },
                        onUpdate = { service.updateContentEntryAsync(live, row.entry, row.entry.updateVersionId!!, onResult) },
                        onPickVersion = { picking = row.entry },
                        onLink = onLink,
                        onInstallDependency = { link ->
                            scope.launch { installLatestVersion(service, live, link.projectId!!, row.entry.category, link.title, onResult) }
                        },
                    )
                    PackDetailListRow.BottomSpacer -> Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
    // The dialog opens only for entries with a projectId; for others, return@let shows nothing.
    // The pick-version button that sets picking exists only for such entries.
    picking?.let { e ->
        VersionPickerDialog(
            service = service,
            instance = live,
            projectId = e.projectId ?: return@let,
            title = e.name,
            contentEntry = e,
            installedVersionId = e.installedVersionId,
            onDismiss = { picking = null },
            onInstalled = onResult,
        )
    }
}

/** Installs the newest version of [projectId] for the instance's game version and loader. */
internal suspend fun installLatestVersion(
    service: LauncherService,
    instance: LauncherInstance,
    projectId: String,
    kind: ModLoader,
    title: String,
    onResult: (ContentUpdateResult) -> Unit,
) {
    runCatching {
        // Takes the first listed version. An empty list becomes an IOException with the localized
        // empty message, so it goes through the same error report.
        val version = service.listModrinthVersions(instance, projectId).firstOrNull() ?: throw IOException(service.strings.versionPickerEmpty)
        // The install itself runs asynchronously and reports through onResult. Only errors thrown
        // before it starts are caught here.
        service.installFromModrinthAsync(instance, projectId, version.id, kind, title, onResult)
    }.onFailure { service.reportError("Install $title", it) }
}

/** The kind tabs, each with its entry count when [counts] is given. */
@Composable
internal fun ContentTabs(tabs: List<PackDetailTab>, selected: ModLoader, counts: Map<ModLoader, Int>?, onSelect: (ModLoader) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        tabs.forEach { tab ->
            val on = tab.category == selected
            // A 999 dp corner radius is larger than any tab's height, so each tab becomes a pill.
            val shape = RoundedCornerShape(999.dp)
            val tint = if (on) HfColors.mint else HfColors.text
            Row(
                Modifier.clip(shape)
                    .background(if (on) HfColors.mint.copy(alpha = 0.16f) else hfCardHover())
                    .border(1.dp, if (on) HfColors.mint.copy(alpha = 0.55f) else hfBorder(), shape)
                    .hfHandCursor()
                    .clickable { onSelect(tab.category) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(tab.icon, null, Modifier.size(16.dp), tint = tint)
                // For example, Mods with 12 entries reads "Mods (12)". A null map drops the count
                // entirely.
                Text(if (counts != null) "${tab.label} (${counts[tab.category] ?: 0})" else tab.label, color = tint, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/**
 * Renders one entry: icon, name, version and update badge, file name, one-line description and
 * dependency chips, followed by the update, version, page and enable controls. A divider is drawn
 * below when the row asks for one.
 */
@Composable
private fun ContentEntryRow(
    row: PackDetailListRow.Entry,
    tabIcon: ImageVector,
    highlighted: Boolean,
    installing: Boolean,
    strings: AppStrings,
    onToggle: (Boolean) -> Unit,
    onUpdate: () -> Unit,
    onPickVersion: () -> Unit,
    onLink: (ModDependencyLink) -> Unit,
    onInstallDependency: (ModDependencyLink) -> Unit,
) {
    val entry = row.entry
    val shape = RoundedCornerShape(12.dp)
    // The highlight border is applied before the padding, so it hugs the row's outer edge.
    Row(
        Modifier.fillMaxWidth().semantics { isTraversalGroup = true }
            .then(if (highlighted) Modifier.border(1.dp, HfColors.mint, shape) else Modifier).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Embedded icon bytes are decoded with Skia once per icon value. Bytes that fail to decode
        // give null, and the row falls back to RemoteIcon with the icon URL and the tab icon.
        val bitmap = remember(entry.icon) { entry.icon?.let { runCatching { org.jetbrains.skia.Image.makeFromEncoded(it).toComposeImageBitmap() }.getOrNull() } }
        val iconModifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
        if (bitmap != null) Image(bitmap, null, iconModifier) else RemoteIcon(entry.iconUrl, tabIcon, null, iconModifier)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(entry.name, color = if (entry.enabled) HfColors.text else HfColors.muted, fontWeight = FontWeight.SemiBold)
                entry.version?.let { Text(it, color = HfColors.muted, style = MaterialTheme.typography.bodySmall) }
                if (entry.hasUpdate) Text(
                    "${strings.updateAvailableBadge} → ${entry.updateVersionNumber.orEmpty()}",
                    color = HfColors.gold,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.background(HfColors.gold.copy(alpha = 0.14f), shape).padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
            // Disabled entries show their file name through disabledFileLabel instead of the bare
            // name.
            Text(if (entry.enabled) entry.fileName else strings.disabledFileLabel(entry.fileName), color = HfColors.muted, style = MaterialTheme.typography.labelSmall)
            entry.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = HfColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (entry.dependencies.isNotEmpty()) DependencyLinks(entry.dependencies, strings, onLink, onInstallDependency)
        }
        // While the entry's project is in the install queue, the button is disabled and shows
        // loading.
        if (entry.hasUpdate) GhostButton(strings.updateEntry, onUpdate, enabled = !installing, loading = installing, icon = HfIcons.upgrade)
        if (entry.projectId != null) IconGhostButton(HfIcons.article, strings.pickVersion, onPickVersion)
        entry.pageUrl?.let { IconGhostButton(Icons.AutoMirrored.Filled.OpenInNew, strings.openModrinthPage, { DesktopLauncher.openUrl(it) }) }
        // The switch is described by the entry name, so assistive tools can tell the switches
        // apart.
        Switch(
            checked = entry.enabled,
            onCheckedChange = onToggle,
            modifier = Modifier.semantics { contentDescription = entry.name },
            colors = SwitchDefaults.colors(checkedTrackColor = HfColors.mint, checkedThumbColor = HfColors.onMint),
        )
    }
    if (row.showDivider) HorizontalDivider(color = hfBorder())
}

/** The entry's dependencies: installed ones go to their entry, missing ones can be installed or opened. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DependencyLinks(links: List<ModDependencyLink>, strings: AppStrings, onLink: (ModDependencyLink) -> Unit, onInstall: (ModDependencyLink) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Collapsed, only the first three links show; nothing here sets expanded back to false.
    val shown = if (expanded) links else links.take(DEPENDENCIES_SHOWN)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        shown.forEach { link ->
            val installed = link.installedPath != null
            val label = when (link.kind) {
                DependencyKind.REQUIRED -> strings.dependencyRequired
                DependencyKind.OPTIONAL -> strings.dependencyOptional
                DependencyKind.CONFLICT -> strings.dependencyConflict
            }
            // A conflict is red only when the conflicting content is installed, and muted
            // otherwise. Any other installed link is mint, a missing required one is gold, and a
            // missing optional one is muted.
            val color = when {
                link.kind == DependencyKind.CONFLICT -> if (installed) conflictRed else HfColors.muted
                installed -> HfColors.mint
                link.kind == DependencyKind.REQUIRED -> HfColors.gold
                else -> HfColors.muted
            }
            Row(Modifier.semantics { isTraversalGroup = true }, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "$label: ${link.title}",
                    color = color,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(color.copy(alpha = 0.12f))
                        .then(if (installed) Modifier.hfHandCursor().clickable { onLink(link) } else Modifier)
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                )
                // Offered only for missing links that are not conflicts and have a Modrinth
                // project to install from.
                if (!installed && link.kind != DependencyKind.CONFLICT && link.projectId != null) {
                    IconGhostButton(HfIcons.cloudDownload, strings.installDependency, { onInstall(link) })
                }
                if (!installed && link.pageUrl != null) IconGhostButton(Icons.AutoMirrored.Filled.OpenInNew, strings.openDependencyPage, { DesktopLauncher.openUrl(link.pageUrl) })
            }
        }
        // For example, 7 links while collapsed show 3 chips plus one offering 4 more.
        if (links.size > shown.size) HfFilterChip(strings.dependenciesShowMore(links.size - shown.size), false, { expanded = true })
    }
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
    // Returns without change when there is no summary, when no entry has the link's installed
    // path, or when that entry's tab is hidden.
    val entries = summary.value?.entries ?: return
    val target = entries.firstOrNull { it.path == link.installedPath } ?: return
    if (visibleTabs.none { it.category == target.category }) return
    selectedCategory.value = target.category
    filterQuery.value = ""
    highlightedEntryPath.value = target.path
    // Rows before the entries: tabs, search, the enriching line while it shows, and the shown-of-total line.
    val index = entries.filter { it.category == target.category }.indexOf(target) + if (contentEnriching.value) 4 else 3
    scope.launch { listState.animateScrollToItem(index) }
}

/**
 * A grid card with a two-line description under the heading and the actions below it.
 */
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
    GlassCard(Modifier.fillMaxWidth().semantics { isTraversalGroup = true }) {
        ProjectHeading(hit, strings, onOpenDetail)
        Text(hit.description, color = HfColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        ProjectActions(strings, isInstalled, isInstalling, onOpenDetail, onInstallLatest, onInstallVersion)
    }
}

/**
 * A list row with a one-line description beside the heading and the actions at the right.
 */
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
    GlassCard(Modifier.fillMaxWidth().semantics { isTraversalGroup = true }) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                ProjectHeading(hit, strings, onOpenDetail)
                Text(hit.description, color = HfColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            ProjectActions(strings, isInstalled, isInstalling, onOpenDetail, onInstallLatest, onInstallVersion)
        }
    }
}

/**
 * The title opens the detail view. The meta line joins the short download count with the
 * categories, using " · " between them.
 */
@Composable
private fun ProjectHeading(hit: ModrinthProjectHit, strings: AppStrings, onOpenDetail: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        RemoteIcon(hit.icon_url, HfIcons.extension, null, Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)))
        Column {
            Text(hit.title, color = HfColors.text, fontWeight = FontWeight.SemiBold, modifier = Modifier.hfHandCursor().clickable(onClick = onOpenDetail))
            Text(
                (listOf(strings.modrinthBrowseDownloads(shortCount(hit.downloads))) + hit.categories).joinToString(" · "),
                color = HfColors.muted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Installing takes precedence, so an install in progress shows loading even for a project already
 * marked installed.
 */
@Composable
private fun ProjectActions(
    strings: AppStrings,
    isInstalled: Boolean,
    isInstalling: Boolean,
    onOpenDetail: () -> Unit,
    onInstallLatest: () -> Unit,
    onInstallVersion: () -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        when {
            isInstalling -> GlowButton(strings.addContent, {}, enabled = false, loading = true)
            isInstalled -> Text("✓ ${strings.modrinthInstalledLabel}", color = HfColors.mint, style = MaterialTheme.typography.labelLarge)
            else -> GlowButton(strings.addContent, onInstallLatest, icon = HfIcons.add)
        }
        GhostButton(strings.pickVersion, onInstallVersion, enabled = !isInstalling)
        // The open-page button uses the same callback as the title, onOpenDetail.
        IconGhostButton(Icons.AutoMirrored.Filled.OpenInNew, strings.openModrinthPage, onOpenDetail)
    }
}

/**
 * Formats with one decimal in the default locale: 1_234_567 gives "1.2M", 12_345 gives "12.3K",
 * and 999 stays "999".
 */
private fun shortCount(n: Long) = when {
    n >= 1_000_000 -> "%.1fM".format(n / 1e6)
    n >= 1_000 -> "%.1fK".format(n / 1e3)
    else -> n.toString()
}
