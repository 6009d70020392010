/*
 * Enables or disables one content entry of an instance through the service and writes the returned
 * result into the shared summary state.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.errors.ExceptionFilter
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.LauncherInstance

internal suspend fun toggleContent(
    service: LauncherService,
    instance: LauncherInstance,
    row: PackDetailListRow.Entry,
    enabled: Boolean,
    summary: MutableState<ContentUpdateResult?>,
    snapshot: ContentUpdateResult,
) {
    // Failures are caught rather than rethrown; a null success result, or a failure
    // ExceptionFilter treats as expected, leaves summary as it already was.
    runCatching {
        service.setInstanceContentEnabled(instance, row.entry.path, enabled)
    }.onSuccess { updated ->
        if (updated != null) summary.value = updated
    }.onFailure {
        if (ExceptionFilter.isExpected(it)) return@onFailure
        // Restore the summary from before the toggle and surface the error
        summary.value = snapshot
        // The report is labelled with the entry's display name, while the service call itself is
        // keyed by the entry path.
        service.reportError("Toggle ${row.entry.name}", it)
    }
}
