/*
 * Builds the app's Material 3 theme from a UiConfig. It clamps the font scale, picks a set of
 * HfThemeTokens for the appearance flags, scales the typography, and exposes both the tokens and
 * the config through composition locals before wrapping content in MaterialTheme. The fixed
 * HfColors accents are mixed with token-driven card and border colours in the colour scheme.
 */
package dev.dorravo.launcher.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import dev.dorravo.launcher.config.UiConfig

@Composable
fun HfTheme(
    config: UiConfig = UiConfig(),
    content: @Composable () -> Unit,
) {
    // Uses the same 0.85–1.45 range as sidebarWidthForScale, so a scale of 2.0 gives
    // headlineMedium 26 × 1.45 = 37.7sp.
    val fontScale = config.contentFontScale.coerceIn(0.85f, 1.45f)
    val isLiquidGlass = config.liquidGlassActive
    // Only these three flags are keys, so changing other config fields reuses the cached tokens.
    val themeTokens = remember(config.highContrast, config.transparentChrome, isLiquidGlass) {
        // With liquid glass active, transparentChrome is ignored, because every branch here ends
        // with a transparent chromeSurface.
        if (isLiquidGlass) {
            // Sıvı Cam modu, yüksek kontrast ile çalışabilir, fakat şeffaflığı öncelikler
            if (config.highContrast) {
                // Keeps the high-contrast muted and border tones but clears the card, elevated and
                // chrome fills, and uses translucent hover and field fills so the glass shows
                // through.
                HfThemeTokens.highContrast(transparentChrome = true).copy(
                    card = Color.Transparent,
                    cardHover = Color(0x18FFFFFF),
                    bgElevated = Color.Transparent,
                    fieldBg = Color(0x32000000),
                    chromeSurface = Color.Transparent
                )
            } else {
                HfThemeTokens.liquidGlass()
            }
        } else {
            // Geleneksel modlarda
            if (config.highContrast) {
                HfThemeTokens.highContrast(config.transparentChrome)
            } else {
                // transparentChrome only changes chromeSurface's alpha, through chromeSurfaceFor.
                HfThemeTokens.standard(config.transparentChrome)
            }
        }
    }
    // Starts from the enclosing MaterialTheme typography and overrides seven styles. Headline,
    // title and body text use the fixed HfColors.text, while bodySmall and the label styles use
    // the token muted colour, so high contrast brightens them.
    val typography = MaterialTheme.typography.copy(
        headlineMedium = TextStyle(color = HfColors.text, fontSize = (26 * fontScale).sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif),
        titleMedium = TextStyle(color = HfColors.text, fontSize = (16 * fontScale).sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.SansSerif),
        bodyMedium = TextStyle(color = HfColors.text, fontSize = (14 * fontScale).sp, fontFamily = FontFamily.SansSerif),
        bodyLarge = TextStyle(color = HfColors.text, fontSize = (16 * fontScale).sp, fontFamily = FontFamily.SansSerif),
        bodySmall = TextStyle(color = themeTokens.muted, fontSize = (12 * fontScale).sp, fontFamily = FontFamily.SansSerif),
        labelMedium = TextStyle(color = themeTokens.muted, fontSize = (12 * fontScale).sp, fontFamily = FontFamily.SansSerif),
        labelSmall = TextStyle(color = themeTokens.muted, fontSize = (11 * fontScale).sp, fontFamily = FontFamily.SansSerif),
    )
    // hfCard() and the other accessors read LocalHfTheme. Because it is a static local, new tokens
    // recompose the whole content subtree.
    CompositionLocalProvider(LocalHfTheme provides themeTokens, LocalHfUiConfig provides config) {
        // The background stays HfColors.bg in every mode, while surface and secondary follow the
        // token card colour, which is transparent in liquid-glass mode.
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = HfColors.mint,
                onPrimary = HfColors.onMint,
                secondary = themeTokens.card,
                onSecondary = HfColors.text,
                tertiary = HfColors.auroraTeal,
                background = HfColors.bg,
                onBackground = HfColors.text,
                surface = themeTokens.card,
                onSurface = HfColors.text,
                outline = themeTokens.border,
            ),
            typography = typography,
            content = content,
        )
    }
}
