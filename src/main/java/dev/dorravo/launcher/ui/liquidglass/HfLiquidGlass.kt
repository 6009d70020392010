package dev.dorravo.launcher.ui.liquidglass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.LocalHfUiConfig

/** Where a glass surface sits; chrome and sidebar read a little denser than cards. */
enum class HfGlassVariant(val density: Float) { Chrome(1.1f), Sidebar(1.1f), Card(1f), Dialog(1.3f) }

object HfLiquidGlassStyle {
    val chromeShape: Shape = RoundedCornerShape(0.dp)
    val sidebarShape: Shape = RoundedCornerShape(18.dp)
    val cardShape: Shape = RoundedCornerShape(16.dp)
}

/**
 * A glass surface in its plainest working form: a tinted translucent fill whose strength follows
 * opacity and blur, a top highlight, and an edge whose brightness follows refraction.
 */
@Composable
fun Modifier.hfGlassSurface(shape: Shape, variant: HfGlassVariant): Modifier {
    val glass = LocalHfUiConfig.current.glassEffect
    val base = lerp(Color(0xFF101722), HfColors.mint, glass.tint * 0.35f)
    val fillAlpha = ((0.18f + glass.opacity * 0.55f + glass.blur * 0.2f) * variant.density).coerceIn(0.05f, 0.95f)
    val highlight = Color.White.copy(alpha = 0.02f + glass.highlight * 0.14f)
    return this
        .clip(shape)
        .background(base.copy(alpha = fillAlpha), shape)
        .background(Brush.verticalGradient(listOf(highlight, Color.Transparent)), shape)
        .border(1.dp, Color.White.copy(alpha = 0.06f + glass.refraction * 0.3f), shape)
}

private fun lerp(a: Color, b: Color, t: Float) = Color(
    red = a.red + (b.red - a.red) * t,
    green = a.green + (b.green - a.green) * t,
    blue = a.blue + (b.blue - a.blue) * t,
    alpha = 1f,
)
