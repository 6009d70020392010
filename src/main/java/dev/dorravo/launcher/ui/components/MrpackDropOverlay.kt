/*
 * Shows a full-window prompt while a .mrpack file is dragged over the window: a translucent
 * rounded panel with a mint border, a download icon and two centered lines of text.
 * MrpackDropOverlayContent animates the panel from its active flag. MrpackDropOverlay adds an
 * outer fade keyed on visible and always renders the content as active, so callers only toggle
 * visible.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.ui.theme.HfColors

/**
 * Визуальный оверлей при перетаскивании `.mrpack` на окно.
 */
@Composable
internal fun MrpackDropOverlayContent(active: Boolean) {
    // On entry the panel grows from 96% to full size while fading in; on exit it shrinks to 98%
    // while fading out.
    androidx.compose.animation.AnimatedVisibility(
        visible = active,
        enter = fadeIn() + scaleIn(initialScale = 0.96f),
        exit = fadeOut() + scaleOut(targetScale = 0.98f)
    ) {
        // The 16 dp outer padding leaves a margin of the window around the panel.
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            // The background alpha of 0.92 lets the window beneath show faintly through the panel.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(20.dp),
                color = HfColors.bg.copy(alpha = 0.92f),
                border = androidx.compose.foundation.BorderStroke(2.dp, HfColors.mint.copy(alpha = 0.65f))
            ) {
                Column(
                    Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With a null contentDescription, accessibility services skip the icon and
                    // read only the text below it.
                    Icon(
                        imageVector = HfIcons.cloudDownload,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = HfColors.mint
                    )
                    Text(
                        "Отпустите, чтобы установить сборку",
                        Modifier.padding(top = 16.dp),
                        color = HfColors.text,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        "Файл .mrpack",
                        Modifier.padding(top = 6.dp),
                        color = HfColors.muted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier goes to the outer AnimatedVisibility, so any size or placement it sets
 * applies to the whole animated overlay.
 */
@Composable
fun MrpackDropOverlay(
  visible: Boolean,
  modifier: Modifier = Modifier,
) {
  AnimatedVisibility(
    visible = visible,
    modifier = modifier,
    enter = fadeIn(),
    exit = fadeOut(),
  ) { MrpackDropOverlayContent(active = true) }
}
