/*
 * Builds the launcher's single undecorated, resizable 1280x720 window as a Compose application
 * body, with one remembered LauncherService behind all of its effects and content. Once the window
 * exists, effects set a minimum size, report focus, run the startup bootstrap, poll server status,
 * and sync the icon and maximize state. Tiling handling and the .mrpack drop target are applied
 * after short delays. Every exit path calls service.close() before exitApplication(): the close
 * button, service close requests, game exit and the title-bar exit.
 */
package dev.dorravo.launcher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

import dev.dorravo.launcher.logging.AppLogger
import dev.dorravo.launcher.window.AutoCloseOnGameExit
import dev.dorravo.launcher.window.LauncherWindowContent
import dev.dorravo.launcher.window.LauncherWindowLimits
import dev.dorravo.launcher.window.LinuxTilingWindow
import dev.dorravo.launcher.window.ServerStatusPollLoop
import dev.dorravo.launcher.window.WindowAnimations
import dev.dorravo.launcher.window.applyLauncherIcon
import dev.dorravo.launcher.window.attachMrpackDropTarget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay

object LauncherMain {

    /**
     * The service and scope are remembered so recomposition reuses one instance. The scope's
     * SupervisorJob keeps one failed child from cancelling its siblings, and the scope is handed
     * only to the drop target.
     */
    val mainWindowContent: @Composable ApplicationScope.() -> Unit = {
        val service = remember { LauncherService() }
        val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
        val isMaximized = remember { mutableStateOf(false) }
        val displayUi by service.displayUi.collectAsState()
        val startup by service.startup.collectAsState()
        val mrpackDragActive by service.mrpackDragActive.collectAsState()

        val windowState = rememberWindowState(width = 1280.dp, height = 720.dp)
        Window(
            onCloseRequest = { service.close(); exitApplication() },
            state = windowState,
            title = "Horizon Frontier Launcher",
            undecorated = true,
            transparent = false,
            resizable = true,
        ) {
            // Keyed on the window, so the focus listener is added once per AWT window object.
            LaunchedEffect(window) {
                LauncherWindowLimits.applyMinimumSize(window)
                window.addWindowFocusListener(object : java.awt.event.WindowFocusListener {
                    override fun windowGainedFocus(e: java.awt.event.WindowEvent) { service.setWindowFocused(true) }
                    override fun windowLostFocus(e: java.awt.event.WindowEvent) { service.setWindowFocused(false) }
                })
                // Seeds the flag with the current focus, since the listener reports only later
                // changes.
                service.setWindowFocused(window.isFocused)
            }

            LaunchedEffect(Unit) {
                try {
                    // Exceptions are logged here instead of propagating out of this effect.
                    service.runStartupBootstrap()
                } catch (e: Exception) {
                    AppLogger.error("Startup bootstrap coroutine failed", e)
                }
            }

            ServerStatusPollLoop(service)

            LaunchedEffect(Unit) {
                // collect suspends for the effect's lifetime. Each emitted request closes the
                // service and ends the application.
                service.closeRequests.collect {
                    service.close()
                    exitApplication()
                }
            }

            AutoCloseOnGameExit(service) {
                service.close()
                exitApplication()
            }

            // Window icon and maximize state listener.
            LaunchedEffect(Unit) {
                applyLauncherIcon(window)
                // Syncing from the window first means the isMaximized read below reflects the real
                // state. The callback then keeps the local flag current.
                WindowAnimations.syncFromWindow(window)
                isMaximized.value = WindowAnimations.isMaximized()
                WindowAnimations.onMaximizedChanged = { maximized ->
                    isMaximized.value = maximized
                }
            }

            // Re-applied whenever the tiling setting changes.
            LaunchedEffect(window, displayUi.avoidLinuxTiling) {
                // The effect is keyed on the setting, so a change during this 250 ms wait cancels
                // this run and starts a new one.
                delay(250)
                LinuxTilingWindow.applyIfNeeded(window, displayUi.avoidLinuxTiling)
            }

            // Maximize state reaches the content through isMaximized.value. The toggle callback
            // stores the result that toggleMaximize returns.
            LauncherWindowContent(
                service,
                displayUi,
                startup.isReady,
                startup.progress,
                startup.statusMessage,
                isMaximized.value,
                mrpackDragActive,
                onMinimize = { WindowAnimations.minimize(window) },
                onToggleMaximize = {
                    isMaximized.value = WindowAnimations.toggleMaximize(window)
                },
                onExit = {
                    service.close()
                    exitApplication()
                },
            )

            // .mrpack drag-and-drop onto the window.
            LaunchedEffect(window) {
                // The drop target is attached 500 ms after this effect starts, and the effect runs
                // again if the window object changes.
                delay(500)
                attachMrpackDropTarget(window, service, scope)
            }
        }
    }
}
