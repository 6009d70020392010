package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.logging.AppLogger
import dev.dorravo.launcher.ui.theme.HfColors
import java.io.File

/** What is drawn behind the whole window: the chosen photo with its blur, dim and saturation, else the gradient preset at its intensity. */
@Composable
fun WindowBackground(ui: UiConfig, modifier: Modifier = Modifier) {
    val bg = ui.background
    val photo = remember(bg.mode, bg.imagePath) { bg.imagePath?.takeIf { bg.mode == "image" }?.let(::loadPhoto) }
    if (photo != null) {
        val saturation = ColorMatrix().apply { setToSaturation(bg.imageSaturation.coerceIn(0f, 2f)) }
        Box(modifier) {
            Image(photo, null, Modifier.fillMaxSize().blur((bg.imageBlur.coerceIn(0f, 1f) * 24).dp), contentScale = ContentScale.Crop, colorFilter = ColorFilter.colorMatrix(saturation))
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = bg.imageDim.coerceIn(0f, 1f))))
        }
        return
    }
    val accent = when (bg.gradientPreset) {
        "ocean" -> Color(0xFF1E6FD9)
        "sunset" -> Color(0xFFE8734A)
        "midnight" -> Color(0xFF3B2F7A)
        else -> HfColors.auroraTeal
    }
    val strength = bg.gradientIntensity.coerceIn(0f, 1f) * 0.45f
    Box(modifier.background(Brush.linearGradient(listOf(accent.copy(alpha = strength), HfColors.bg, HfColors.auroraViolet.copy(alpha = strength * 0.6f)))))
}

private fun loadPhoto(path: String): ImageBitmap? =
    runCatching { org.jetbrains.skia.Image.makeFromEncoded(File(path).readBytes()).toComposeImageBitmap() }
        .onFailure { AppLogger.warn("Cannot read background photo $path", it) }.getOrNull()
