package dev.dorravo.launcher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Прозрачность поверхностей хрома — 65%. */
const val HF_CHROME_SURFACE_ALPHA = 0.65f

/**
 * Changing a static local recomposes everything under the provider.
 */
val LocalHfTheme = staticCompositionLocalOf { HfThemeTokens.standard() }

@Composable fun hfMuted(): Color = LocalHfTheme.current.muted
@Composable fun hfBorder(): Color = LocalHfTheme.current.border
@Composable fun hfCard(): Color = LocalHfTheme.current.card
@Composable fun hfCardHover(): Color = LocalHfTheme.current.cardHover
@Composable fun hfChromeSurface(): Color = LocalHfTheme.current.chromeSurface
@Composable fun hfBgElevated(): Color = LocalHfTheme.current.bgElevated
@Composable fun hfFieldBg(): Color = LocalHfTheme.current.fieldBg

fun sidebarWidthForScale(contentFontScale: Float): Dp {
    val sidebarFontScale = contentFontScale.coerceIn(0.85f, 1.45f)
    // Extra growth above scale 1: scale 1.2 gives 91.2 + 10.4 = 101.6 dp; scale 1.45 gives 133.6,
    // clamped to 132.
    val growthAboveBase = if (sidebarFontScale > 1f) (sidebarFontScale - 1f) * 52f else 0f
    // Below scale 1 the width stays at 76 dp.
    return (76f * sidebarFontScale + growthAboveBase).dp.coerceIn(76.dp, 132.dp)
}
