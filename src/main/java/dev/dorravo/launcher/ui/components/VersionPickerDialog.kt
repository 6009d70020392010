/*
 * Shows a dialog that lists one Modrinth project's versions for an instance, lets the user pick
 * one, and passes the pick to LauncherService to install or update. The version list, a loading
 * flag and the picked version id live in local Compose state. The picked id drives both the row
 * highlight and the confirm button. Confirm updates the given content entry when there is one, and
 * otherwise installs fresh when a mod loader is given. Either path reports the result and then
 * closes the dialog. A second overload turns a search hit into a call to the main form.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.errors.ExceptionFilter
import dev.dorravo.launcher.instance.ContentEntry
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.modrinth.ModrinthVersionDetail
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun VersionPickerDialog(
    service: LauncherService,
    instance: LauncherInstance,
    projectId: String,
    title: String,
    modLoader: ModLoader? = null,
    contentEntry: ContentEntry? = null,
    installedVersionId: String? = null,
    onDismiss: () -> Unit,
    onInstalled: (ContentUpdateResult) -> Unit,
    compact: Boolean = false
) {
    val strings = appStrings()
    var versions by remember { mutableStateOf<List<ModrinthVersionDetail>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var selectedId by remember { mutableStateOf<String?>(null) }
    // Ids of projects whose Modrinth install is queued or running, collected as state so the
    // confirm button re-enables by itself once this project's install leaves the queue.
    val installQueue by service.modrinthInstallQueueIds.collectAsState()

    // Keyed on projectId only, so a new instance with the same project does not reload. A new
    // project clears the previous one's list and pick, so a failed load leaves the list empty.
    // Only errors that ExceptionFilter does not mark as expected are reported.
    LaunchedEffect(projectId) {
        loading = true
        versions = emptyList()
        selectedId = null
        runCatching { service.listModrinthVersions(instance, projectId) }
            .onSuccess { versions = it }
            .onFailure { e ->
                if (!ExceptionFilter.isExpected(e)) {
                    service.reportError("Load versions", e)
                }
            }
        // Cleared after success and failure alike, so a failed load shows the empty-list message
        // instead of staying on the loading view.
        loading = false
    }

    // Confirm stays disabled until a version is picked, when the pick is the already installed
    // version, and while this project's install is queued or running.
    GlassDialog(
        title = strings.versionPickerTitle(title),
        onDismiss = onDismiss,
        confirmText = strings.install,
        onConfirm = {
            val versionId = selectedId ?: return@GlassDialog
            when {
                // An existing content entry wins over modLoader when both are given. When both are
                // null, confirming does nothing and the dialog stays open.
                contentEntry != null -> service.updateContentEntryAsync(instance, contentEntry, versionId, { result ->
                    onInstalled(result)
                    // The caller gets the result before the dialog is dismissed, so it can act on
                    // the outcome while the dialog is still shown.
                    onDismiss()
                })
                // The title is passed along with the ids, so the install side has a display name
                // for the project.
                modLoader != null -> service.installFromModrinthAsync(
                    instance,
                    projectId,
                    versionId,
                    modLoader,
                    title,
                ) { result ->
                    onInstalled(result)
                    onDismiss()
                }
            }
        },
        confirmEnabled = selectedId != null && selectedId != installedVersionId && projectId !in installQueue,
        compact = compact,
        widthModifier = Modifier.widthIn(min = 360.dp, max = 480.dp)
    ) {
        // Loading wins over the empty check, because versions is also empty while a load is in
        // progress.
        when {
            loading -> PackContentScanLoading(listOf(strings.versionPickerLoading), compact = compact)
            versions.isEmpty() -> Text(
                strings.versionPickerEmpty,
                color = HfColors.muted,
                style = MaterialTheme.typography.bodySmall
            )
            else -> Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // A version with no versionNumber is labelled by the first eight characters of its
                // id. An id shorter than that is shown whole.
                versions.forEach { v ->
                    val label = v.versionNumber ?: v.id.take(8)
                    // Builds the subtitle from the loaders and the first ten characters of
                    // datePublished, joined by " · ". For example, loaders ["fabric", "quilt"]
                    // with no date gives "fabric, quilt". With neither part present the subtitle
                    // is empty, and VersionRow then shows no subtitle line.
                    val sub = buildList {
                        if (v.loaders.isNotEmpty()) add(v.loaders.joinToString())
                        v.datePublished?.take(10)?.let { add(it) }
                    }.joinToString(" · ")
                    VersionRow(
                        title = label,
                        subtitle = sub,
                        selected = selectedId == v.id,
                        installed = installedVersionId == v.id,
                        badge = strings.versionPickerInstalledBadge,
                        onClick = { selectedId = v.id },
                    )
                }
            }
        }
    }
}

/**
 * Always takes the fresh-install path, because contentEntry is fixed to null and modLoader cannot
 * be null here.
 */
@Composable
fun VersionPickerDialog(
    service: LauncherService,
    instance: LauncherInstance,
    hit: ModrinthProjectHit,
    modLoader: ModLoader,
    installedVersionId: String? = null,
    onDismiss: () -> Unit,
    onInstalled: (ContentUpdateResult) -> Unit,
    compact: Boolean = false
) {
    // The project id and display title come straight from the search hit.
    VersionPickerDialog(
        service = service,
        instance = instance,
        projectId = hit.project_id,
        title = hit.title,
        modLoader = modLoader,
        contentEntry = null,
        installedVersionId = installedVersionId,
        onDismiss = onDismiss,
        onInstalled = onInstalled,
        compact = compact,
    )
}

/**
 * Draws one clickable version card. The title is mint and semibold when the version is selected or
 * installed, a badge marks the installed version, and a check mark marks the selected one.
 */
@Composable
private fun VersionRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    installed: Boolean,
    badge: String,
    onClick: () -> Unit
) {
    // Installed and selected give the same colour, so only the badge and the check mark tell the
    // two states apart.
    val titleColor = when {
        installed -> HfColors.mint
        selected -> HfColors.mint
        else -> HfColors.text
    }
    GlassCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The weight lets the text column take all width left over, which keeps the check mark
            // pinned to the right edge of the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text(
                        title,
                        color = titleColor,
                        fontWeight = if (selected || installed) FontWeight.SemiBold else FontWeight.Normal,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The badge sits beside the title inside the same inner row, so it wraps with
                    // the title rather than the subtitle.
                    if (installed) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = HfColors.mint.copy(alpha = 0.14f),
                            border = BorderStroke(1.dp, HfColors.mint.copy(alpha = 0.4f))
                        ) {
                            Text(
                                badge,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                color = HfColors.mint,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
                // A blank subtitle is skipped entirely, so no empty text line adds height to the
                // card.
                if (subtitle.isNotBlank()) Text(subtitle, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            }
            // Shown only for the current pick. Selecting another row moves the check mark, since
            // selectedId holds a single id.
            if (selected) Text("✓", color = HfColors.mint, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
