/*
 * Renders one install or download progress card that picks its layout from its inputs. A
 * determinate bar appears when DownloadProgressMath.fractionOrNull returns a value for the
 * progress. Otherwise, while active, an indeterminate bar appears, plus a spinner in the
 * non-compact layout. The subtitle and title are arranged into primary and secondary text lines.
 * An optional cancel button is right-aligned below.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.DownloadProgressMath
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/** Unified install/download progress: determinate when metadata allows, indeterminate otherwise. */
@Composable
fun InstallProgressPanel(
    title: String,
    progress: DownloadProgress?,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    showCancel: Boolean = false,
    onCancel: (() -> Unit)? = null,
    /** Overrides [title] when set. */
    subtitle: String? = null,
) {
    val strings = appStrings()
    // Draws nothing only when there is no activity, no progress and no text; any one of them keeps
    // the card.
    if (!isActive && progress == null && title.isBlank() && subtitle.isNullOrBlank()) return

    val spacing = if (compact) 6.dp else 8.dp
    // Null progress gives a null fraction, so determinate is true only when a fraction was
    // computed.
    val fraction = progress?.let(DownloadProgressMath::fractionOrNull)
    val determinate = fraction != null
    // A non-null subtitle, even a blank one, replaces title as the primary line.
    val primaryLine = subtitle ?: title
    // Title moves to a second line only beside a non-blank subtitle that differs from it. For
    // example, subtitle "Downloading" and title "Runtime" give two lines, while an equal title
    // gives one.
    val secondaryLine = title.takeIf { !subtitle.isNullOrBlank() && it.isNotBlank() && it != subtitle }
    // A secondary line holding " — " is treated as already carrying stats, so the stats line below
    // is skipped.
    val trailingStats = secondaryLine?.contains(" — ") == true

    GlassCard(modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
            // The compact layout shows no spinner and relies on the linear bar alone.
            if (isActive && !determinate && !compact) {
                CircularProgressIndicator(color = HfColors.mint, trackColor = HfColors.cardHover)
            }

            if (primaryLine.isNotBlank()) {
                Text(
                    primaryLine,
                    style = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.titleMedium,
                    color = HfColors.text,
                    maxLines = if (compact) 1 else 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            if (!secondaryLine.isNullOrBlank()) {
                Text(
                    secondaryLine,
                    style = MaterialTheme.typography.bodySmall,
                    color = HfColors.muted,
                    maxLines = if (compact) 2 else 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            when {
                // Fraction is rechecked because the smart cast to non-null does not carry through
                // the determinate flag. The bar shows even when inactive.
                determinate && fraction != null -> {
                    HfLinearProgress(fraction)
                    if (progress != null && !trailingStats) {
                        DownloadProgressStatsLine(progress = progress, compact = compact)
                    }
                }
                // Progress without a usable fraction still shows its stats, above an indeterminate
                // bar.
                isActive && progress != null && !trailingStats -> {
                    DownloadProgressStatsLine(progress = progress, compact = compact)
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = HfColors.mint,
                        trackColor = HfColors.cardHover,
                    )
                }
                // When inactive with no fraction, no bar is drawn.
                isActive -> {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = HfColors.mint,
                        trackColor = HfColors.cardHover,
                    )
                }
            }

            // The button needs both the flag and a callback.
            if (showCancel && onCancel != null) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    GhostButton(strings.cancelOperation, onCancel)
                }
            }
        }
    }
}
