package dev.dorravo.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/** Uygulamanın sabit renk paleti. */
object HfColors {
    val Bg = Color(0xFF0A0E17)
    val BgElevated = Color(0xFF0D121C)
    val Card = Color(0xFF1C1F26)
    val CardHover = Color(0xFF242830)
    val Border = Color(0x14FFFFFF)
    val Text = Color(0xFFF8FAFC)
    val Muted = Color(0xFF94A3B8)

    // Ana vurgular
    val Mint = Color(0xFF28E0A7)
    val MintDim = Color(0xFF1FB889)
    val AuroraTeal = Color(0xFF2DD4BF)
    val AuroraGreen = Color(0xFF34D399)
    val AuroraViolet = Color(0xFF8B5CF6)
    val Gold = Color(0xFFFBBF24)
    /**
     * Same value as Bg, so text drawn on Mint fills uses the app background colour.
     */
    val OnMint = Color(0xFF0A0E17)
}
