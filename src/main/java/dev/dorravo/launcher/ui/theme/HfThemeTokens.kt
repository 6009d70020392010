/*
 * Holds the colour tokens that change with appearance settings: panel fills, muted text, borders
 * and field backgrounds. It also provides factories for the standard, high-contrast and
 * liquid-glass sets. HfTheme picks a set and provides it through LocalHfTheme, and the hf*
 * accessors read the nearest provided value. A separate helper derives the sidebar width from the
 * content font scale.
 */
package dev.dorravo.launcher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Görünüm ayarlarına göre değişen panel ve metin tonları.
 */
data class HfThemeTokens(
    val muted: Color,
    val border: Color,
    val card: Color,
    val cardHover: Color,
    val bgElevated: Color,
    val fieldBg: Color,
    val chromeSurface: Color,
) {
    companion object {
        /**
         * fieldBg and bgElevated share one colour, and only chromeSurface depends on
         * transparentChrome.
         */
        fun standard(transparentChrome: Boolean = false) = HfThemeTokens(
            muted = HfColors.muted,
            border = HfColors.border,
            card = HfColors.card,
            cardHover = HfColors.cardHover,
            bgElevated = HfColors.bgElevated,
            fieldBg = HfColors.bgElevated,
            chromeSurface = chromeSurfaceFor(HfColors.bgElevated, transparentChrome),
        )

        fun highContrast(transparentChrome: Boolean = false) = HfThemeTokens(
            muted = Color(0xFFD1D9E6),
            border = Color(0x55FFFFFF),
            card = Color(0xFF262B36),
            cardHover = Color(0xFF323844),
            bgElevated = Color(0xFF141A26),
            fieldBg = Color(0xFF0E1219),
            chromeSurface = chromeSurfaceFor(Color(0xFF141A26), transparentChrome),
        )

        /**
         * Sıvı cam görünümü: şeffaf yüzeyler ve yarı saydam kenarlıklar.
         */
        fun liquidGlass() = HfThemeTokens(
            muted = Color(0xFFADB9CA), // Daha yumuşak gri
            border = Color(0x24FFFFFF), // Cam kenarlık
            card = Color.Transparent, // Şeffaf cam kartlar
            cardHover = Color(0x14FFFFFF), // Hafif vurgulu üzerine gelme yüzeyi
            bgElevated = Color.Transparent,
            fieldBg = Color(0x28000000), // Cam giriş kutuları
            chromeSurface = Color.Transparent, // Cam başlık
        )

        /** Şeffaf kroma tercihinde shell dolgusunu yarı saydam tut. */
        fun chromeSurfaceFor(base: Color, transparentChrome: Boolean): Color =
            if (transparentChrome) base.copy(alpha = HF_CHROME_SURFACE_ALPHA) else base
    }
}

/** Прозрачность поверхностей хрома — 65%. */
const val HF_CHROME_SURFACE_ALPHA = 0.65f

/**
 * Outside any HfTheme, readers get the standard tokens with opaque chrome.
 */
val LocalHfTheme = staticCompositionLocalOf { HfThemeTokens.standard() }

/**
 * Each accessor must run inside composition and returns one field of the nearest provided tokens.
 */
@Composable fun hfMuted(): Color = LocalHfTheme.current.muted
@Composable fun hfBorder(): Color = LocalHfTheme.current.border
@Composable fun hfCard(): Color = LocalHfTheme.current.card
@Composable fun hfCardHover(): Color = LocalHfTheme.current.cardHover
@Composable fun hfChromeSurface(): Color = LocalHfTheme.current.chromeSurface
@Composable fun hfBgElevated(): Color = LocalHfTheme.current.bgElevated
@Composable fun hfFieldBg(): Color = LocalHfTheme.current.fieldBg

/**
 * For example, 1.2 gives 91.2 + 10.4 = 101.6dp, while 1.45 gives 110.2 + 23.4 = 133.6dp, which is
 * capped at 132dp.
 */
fun sidebarWidthForScale(contentFontScale: Float): Dp {
    val sidebarFontScale = contentFontScale.coerceIn(0.85f, 1.45f)
    // The extra term applies only above 1, so the sidebar widens faster than the text at larger
    // scales.
    val growthAboveBase = if (sidebarFontScale > 1f) (sidebarFontScale - 1f) * 52f else 0f
    // At scale 1.0 the result is exactly 76dp, and 0.9 gives 68.4dp, which is raised to the 76dp
    // floor.
    return (76f * sidebarFontScale + growthAboveBase).dp.coerceIn(76.dp, 132.dp)
}
