/*
 * Renders the progress block shown while a pack's content is scanned: a bar, an icon with a
 * changing hint, a status line with a percentage, and a note naming the pack. Progress comes from
 * a shared MutableState, so whoever updates that state drives both the bar and the percent text.
 * The hint animates only when the scanHint string changes.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.ui.theme.HfColors

/** Индикатор сканирования содержимого сборки: прогресс, анимированная подсказка и процент. */
@Composable
internal fun ModsStepScanLoadingOverlay(
    addonKind: String,
    packName: String,
    expectedSeconds: MutableState<Int>,
    progress: MutableState<Float>,
    scanHint: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The bar reads the state through a lambda each time it draws, and it expects a fraction
        // from 0 to 1, as the percentage below does.
        LinearProgressIndicator(
            progress = { progress.value },
            modifier = Modifier.fillMaxWidth(),
            color = HfColors.mint,
            trackColor = HfColors.surface2,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = HfIcons.cloudDownload,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = HfColors.mint,
            )
            // The animation is keyed on the hint text. Passing the same string again plays
            // nothing. A new string fades and scales in over 220 ms while the old one fades out
            // over 180 ms at the same time.
            AnimatedContent(
                targetState = scanHint,
                label = "mods-step-progress-hint",
                transitionSpec = {
                    (fadeIn(animationSpec = tween(220)) + scaleIn(tween(220), initialScale = 0.96f))
                        .togetherWith(fadeOut(tween(180)) + scaleOut(targetScale = 0.98f))
                },
            ) { hint ->
                Text(
                    hint,
                    color = HfColors.text,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The kind is matched after lowercasing, so "ResourcePacks" selects the .zip label. A
            // blank kind becomes "shaderpacks", which has no branch and, like any unknown kind,
            // falls to the .jar label.
            Text(
                when ((addonKind.ifBlank { "shaderpacks" }).lowercase()) {
                    "resourcepacks" -> "Сканирование .zip…"
                    "datapacks" -> "Сканирование .zip/папок…"
                    "addon" -> "Сборка списка файлов…"
                    else -> "Сборка списка .jar…"
                },
                color = HfColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
            // The spacer keeps at least 12 dp between the label and the percentage when the row is
            // narrow.
            androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
            // The fraction is scaled and then truncated, not rounded: 0.457 becomes 45.7 and shows
            // as 45%.
            Text(
                "${(progress.value * 100).toInt()}%",
                color = HfColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(
            buildString {
                append("Чтение каждого файла в папке ")
                // A non-blank pack name is wrapped in « » quotes. A blank name is replaced by a
                // generic word, so the sentence still reads whole.
                if (packName.isNotBlank()) { append("«"); append(packName); append("»") } else append("сборки")
                append(".")
            },
            color = HfColors.muted,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 2,
        )
    }
}
