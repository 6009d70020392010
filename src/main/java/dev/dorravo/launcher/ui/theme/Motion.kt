package dev.dorravo.launcher.ui.theme

import dev.dorravo.launcher.config.UiConfig

fun motionEnabled(ui: UiConfig): Boolean {
    if (ui.reduceMotion) return false
    // Motion needs animations on and a positive duration; reduceMotion always wins.
    return ui.animationsEnabled && ui.transitionDurationMs > 0
}

fun tabTransitionMs(ui: UiConfig): Int {
    if (!motionEnabled(ui)) return 0
    return ui.transitionDurationMs.coerceIn(0, 500)
}
