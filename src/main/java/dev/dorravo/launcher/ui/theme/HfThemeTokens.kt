package dev.dorravo.launcher.ui.theme

import androidx.compose.ui.graphics.Color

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
    /**
     * liquidGlass takes no transparentChrome flag because its chromeSurface is already fully
     * transparent.
     */
    companion object {
        /**
         * fieldBg reuses BgElevated, so input fields match elevated panels; transparentChrome only
         * changes chromeSurface, to BgElevated at 0.65 alpha.
         */
        fun standard(transparentChrome: Boolean = false) = HfThemeTokens(
            muted = HfColors.Muted,
            border = HfColors.Border,
            card = HfColors.Card,
            cardHover = HfColors.CardHover,
            bgElevated = HfColors.BgElevated,
            fieldBg = HfColors.BgElevated,
            chromeSurface = chromeSurfaceFor(HfColors.BgElevated, transparentChrome),
        )

        /**
         * chromeSurface derives from the same base as bgElevated; with transparentChrome it
         * becomes that colour at 0.65 alpha.
         */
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
            if (transparentChrome) base.copy(alpha = 0.65f) else base
    }
}
