package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.ui.theme.HfColors

/** What is drawn behind the whole window: the chosen gradient preset at its intensity. */
@Composable
fun WindowBackground(ui: UiConfig, modifier: Modifier = Modifier) {
    val bg = ui.background
    val accent = when (bg.gradientPreset) {
        "ocean" -> Color(0xFF1E6FD9)
        "sunset" -> Color(0xFFE8734A)
        "midnight" -> Color(0xFF3B2F7A)
        else -> HfColors.auroraTeal
    }
    val strength = bg.gradientIntensity.coerceIn(0f, 1f) * 0.45f
    Box(modifier.background(Brush.linearGradient(listOf(accent.copy(alpha = strength), HfColors.bg, HfColors.auroraViolet.copy(alpha = strength * 0.6f)))))
}
