/*
 * Draws a pill-shaped, clickable chip that signals download activity: a progress ring around a
 * download icon, a label, and an expand or collapse arrow. The caller owns both the visibility and
 * expanded flags and gets clicks through onClick. The chip only reads a DownloadProgress snapshot
 * to turn it into a ring fraction. The expanded flag switches the tooltip text, the mint or
 * neutral background and border, and the arrow direction.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun DownloadHeaderChip(
    visible: Boolean,
    expanded: Boolean,
    progress: DownloadProgress?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // When hidden, nothing is composed, so the chip takes no space where it is placed.
    if (!visible) return
    val strings = appStrings()
    val text = strings.downloadActivityLabel

    // Uses the first progress pair that has a positive total; null means indeterminate.
    val fraction: Float? = remember(progress) {
        // The fraction is recomputed only when progress changes, and byte totals win over file and
        // step counts. For example, with totalBytes 0, completedFiles 1 and totalFiles 4, the
        // result is 0.25. coerceIn turns an overshoot such as 120 of 100 bytes into 1.0.
        when {
            progress == null -> null
            progress.totalBytes > 0L -> (progress.downloadedBytes.toFloat() / progress.totalBytes).coerceIn(0f, 1f)
            progress.totalFiles > 0 -> (progress.completedFiles.toFloat() / progress.totalFiles).coerceIn(0f, 1f)
            progress.totalSteps > 0L -> (progress.completedSteps.toFloat() / progress.totalSteps).coerceIn(0f, 1f)
            else -> null
        }
    }

    HfTooltip(
        if (expanded) strings.downloadActivityHide else strings.downloadActivityShow
    ) {
        // A 999dp corner radius is larger than half the chip's height, so both ends come out fully
        // round. Padding comes after clip, background and clickable, so the tinted, tappable area
        // includes it. indication = null removes the ripple.
        Row(
            modifier = modifier
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (expanded) HfColors.mint.copy(alpha = 0.14f)
                    else HfColors.cardHover
                )
                .border(
                    1.dp,
                    if (expanded) HfColors.mint.copy(alpha = 0.45f)
                    else HfColors.border,
                    RoundedCornerShape(999.dp)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick,
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(18.dp),
                contentAlignment = Alignment.Center
            ) {
                // A fraction of exactly 0 also falls through to the indeterminate spinner. A
                // download with a known total but no progress yet therefore spins instead of
                // showing an empty track.
                if (fraction != null && fraction > 0f) {
                    CircularProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier.size(18.dp),
                        color = HfColors.mint,
                        strokeWidth = 2.dp,
                        trackColor = HfColors.border
                    )
                } else {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = HfColors.mint,
                        strokeWidth = 2.dp,
                        trackColor = HfColors.border
                    )
                }
                // Placed after the indicator in the centered Box, the 11dp icon sits on top of the
                // ring, inside the 18dp ring.
                Icon(
                    HfIcons.cloudDownload,
                    null,
                    modifier = Modifier.size(11.dp),
                    tint = HfColors.mint
                )
            }
            // The label stays the same whatever the progress or expanded state. Both icons pass a
            // null content description, so this text is the chip's only readable text.
            Text(
                text,
                color = HfColors.mint,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium
            )
            Icon(
                imageVector = if (expanded) HfIcons.expandLess else HfIcons.expandMore,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = HfColors.muted
            )
        }
    }
}
