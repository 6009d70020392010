package dev.dorravo.launcher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import dev.dorravo.launcher.config.UiConfig

/** The interface settings the theme was built from, for surfaces that draw glass. */
val LocalHfUiConfig = staticCompositionLocalOf { UiConfig() }

/** True while glass styling is on (liquid glass or transparent chrome). */
@Composable
fun isLiquidGlassMode(): Boolean = LocalHfUiConfig.current.liquidGlassActive
