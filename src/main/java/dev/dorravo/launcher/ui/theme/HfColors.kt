package dev.dorravo.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/** Uygulamanın sabit renk paleti. */
object HfColors {
    val bg = Color(0xFF0A0E17)
    val bgElevated = Color(0xFF0D121C)
    val card = Color(0xFF1C1F26)
    val cardHover = Color(0xFF242830)
    val border = Color(0x14FFFFFF)
    val text = Color(0xFFF8FAFC)
    val muted = Color(0xFF94A3B8)

    // Ana vurgular
    val mint = Color(0xFF28E0A7)
    val mintDim = Color(0xFF1FB889)
    val auroraTeal = Color(0xFF2DD4BF)
    val auroraGreen = Color(0xFF34D399)
    val auroraViolet = Color(0xFF8B5CF6)
    val gold = Color(0xFFFBBF24)
    /**
     * Same value as bg, so text drawn on mint fills uses the app background colour.
     */
    val onMint = bg

    /** Track behind progress bars. */
    val surface2 = Color(0xFF2A2F3A)
}
