/*
 * Draws the whole launcher window: theme and locale wrap a full-size background, then either a
 * centred startup progress view or the title bar stacked above the main app, with the `.mrpack`
 * drop overlay drawn last. Every piece of state arrives as a parameter, so the caller decides when
 * `isReady` flips and when the overlay shows. The minimize, maximize and exit callbacks go to the
 * chrome host unchanged, and its Logs button switches tabs through `service.requestNavTab`.
 */
package dev.dorravo.launcher.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.NavTab
import dev.dorravo.launcher.ui.components.HfLinearProgress
import dev.dorravo.launcher.ui.components.HfLogo
import dev.dorravo.launcher.ui.components.MrpackDropOverlay
import dev.dorravo.launcher.ui.components.WindowBackground
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.ProvideAppLocale
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.HfTheme

/** The whole window: startup progress until the bootstrap is done, then the title bar above the app. */
@Composable
fun WindowScope.LauncherWindowContent(
    service: LauncherService,
    displayUi: UiConfig,
    isReady: Boolean,
    progress: Float,
    statusMessage: String,
    isMaximized: Boolean,
    mrpackDragActive: Boolean,
    onMinimize: () -> Unit,
    onToggleMaximize: () -> Unit,
    onExit: () -> Unit,
) {
    // `liquidGlassActive` is true when either flag is set; for example, `liquidGlassMode` false
    // and `transparentChrome` true gives true. Only the theme gets this copy, while the background
    // and locale still read `displayUi` unchanged.
    val themeUi = displayUi.copy(liquidGlassActive = displayUi.liquidGlassMode || displayUi.transparentChrome)
    HfTheme(config = themeUi) {
        // The locale comes from the stored tag in `displayUi.locale`, so a change to that config
        // value changes the language of everything below.
        ProvideAppLocale(AppLocale.fromTag(displayUi.locale)) {
            // Box children stack in order, so the background is drawn first, the content over it,
            // and the drop overlay on top.
            Box(Modifier.fillMaxSize().background(HfColors.bg)) {
                WindowBackground(displayUi, Modifier.fillMaxSize())
                // Until `isReady` is true, neither the chrome nor `App` is composed, so nothing in
                // them runs before the bootstrap is done.
                if (!isReady) {
                    StartupProgress(progress, statusMessage)
                } else {
                    Column(Modifier.fillMaxSize()) {
                        // The chrome gets the `WindowScope` receiver itself as `scope`, which
                        // gives it access to the window it sits in.
                        LauncherChromeHost(
                            scope = this@LauncherWindowContent,
                            service = service,
                            expanded = isMaximized,
                            onMinimize = onMinimize,
                            onMaximize = onToggleMaximize,
                            onClose = onExit,
                            onOpenLogs = { service.requestNavTab(NavTab.Logs.name) },
                        )
                        // `App` comes after the chrome in the Column, so it sits below the title
                        // bar.
                        App(service)
                    }
                }
                // The overlay is always composed and only `visible` changes. Because it is the
                // Box's last child, it covers the startup view and the app alike.
                MrpackDropOverlay(visible = mrpackDragActive, modifier = Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Centred logo, progress bar and status line shown while `isReady` is false.
 */
@Composable
private fun StartupProgress(progress: Float, statusMessage: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            HfLogo(size = 72.dp)
            // `progress` goes straight to the bar; this function does no clamping or scaling.
            HfLinearProgress(progress, Modifier.width(280.dp))
            // The 4.dp top padding adds to the column's 16.dp spacing, so the status text sits
            // slightly further from the bar.
            Text(statusMessage, color = HfColors.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
