/*
 * Renders download progress as one line of muted text and builds button labels with a percentage,
 * both through DownloadProgressMath. The stats line collects optional parts in a fixed order
 * (percent, size or file count, speed, ETA), joins them with a middle dot, and shows nothing when
 * no part is available.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.DownloadProgressMath
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun DownloadProgressStatsLine(progress: DownloadProgress, modifier: Modifier = Modifier, compact: Boolean = false) {
    val strings = appStrings()
    val parts = mutableListOf<String>()
    val pct = DownloadProgressMath.percent(progress)
    if (pct != null) parts.add("$pct%")
    // Only the first matching case adds a part: a known total gives "done / total", otherwise any
    // downloaded bytes, otherwise a file count when more than one file is expected.
    when {
        progress.totalBytes > 0 ->
            parts.add("${DownloadProgressMath.formatBytes(progress.downloadedBytes)} / ${DownloadProgressMath.formatBytes(progress.totalBytes)}")
        progress.downloadedBytes > 0 -> parts.add(DownloadProgressMath.formatBytes(progress.downloadedBytes))
        progress.totalFiles > 1 -> parts.add(strings.downloadProgressFiles(progress.completedFiles, progress.totalFiles, pct ?: 0))
    }
    DownloadProgressMath.format(progress.speed)?.let { parts.add(it) }
    DownloadProgressMath.format(progress.eta)?.let { parts.add(strings.downloadEta(it)) }
    // With no parts the composable emits no Text at all rather than an empty line.
    if (parts.isEmpty()) return
    val text = parts.joinToString(" · ")
    val muted = if (compact) HfColors.muted.copy(alpha = 0.9f) else HfColors.muted
    val textStyle = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodySmall
    Text(
        text = text,
        modifier = modifier,
        style = textStyle,
        color = muted,
        maxLines = if (compact) 1 else 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Example: label "Preparing..." with percent 42 is trimmed to "Preparing" and becomes "Preparing
 * (42%)"; a null label gives a lone ellipsis whatever the progress.
 */
fun formatPrepareButtonLabel(baseLabel: String?, progress: DownloadProgress?): String {
    val pct = progress?.let { DownloadProgressMath.percent(it) }
    // Strip trailing dots and ellipses before appending the percentage
    val base = baseLabel
        ?.trim()
        ?.trimEnd('.', '\u2026')
    return if (base == null) "\u2026" else if (pct != null) "$base ($pct%)" else base
}
