/*
 * Binds the launcher window to LauncherService state flows. One composable calls an exit callback
 * after the game ends cleanly, another polls server status in a loop, and the host collects
 * status, process and config to feed LauncherDownloadChrome inside the window scope. Each one
 * recomposes when the flows it collects emit.
 */
package dev.dorravo.launcher.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.WindowScope
import dev.dorravo.launcher.LauncherService
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun AutoCloseOnGameExit(
    service: LauncherService,
    onExit: () -> Unit
) {
    val config by service.config.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    val gameRunning = gameProcess?.isRunning
    val exitCode = gameProcess?.exitCode
    val autoCloseOnExit = config.launch.autoCloseOnExit

    // Close the launcher once the game has exited normally, if enabled in the config
    LaunchedEffect(gameRunning, exitCode, autoCloseOnExit) {
        val process = gameProcess ?: return@LaunchedEffect
        // The effect re-runs when the running flag, exit code or setting changes, and onExit fires
        // only if the process has stopped with an exit code and did not crash.
        val shouldAutoClose = !process.isRunning &&
                process.exitCode != null &&
                config.launch.autoCloseOnExit &&
                !process.crashed
        if (shouldAutoClose) {
            onExit()
        }
    }
}

@Composable
fun ServerStatusPollLoop(
    service: LauncherService
) {
    LaunchedEffect(Unit) {
        // Initial delay before the first poll
        delay(15_000)
        // isActive turns false when this composable leaves composition, which cancels the loop.
        while (isActive) {
            if (service.shouldPollServerStatus()) {
                service.refreshServerStatus()
            }
            // The interval is read again on every pass, and this wait runs even when polling is
            // skipped.
            delay(service.serverStatusPollIntervalMs())
        }
    }
}

@Composable
fun LauncherChromeHost(
    scope: WindowScope,
    service: LauncherService,
    expanded: Boolean,
    onMinimize: () -> Unit,
    onMaximize: () -> Unit,
    onClose: () -> Unit,
    onOpenLogs: () -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier
) {
    val status by service.serverStatus.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    val config by service.config.collectAsState()
    // The address is derived again whenever a new config is collected.
    val serverAddress = config.gameServer.address()

    with(scope) {
        LauncherDownloadChrome(
            service = service,
            status = status,
            serverAddress = serverAddress,
            gameProcess = gameProcess,
            compact = compact,
            onMinimize = onMinimize,
            onMaximize = onMaximize,
            onClose = onClose,
            onBadgeClick = onOpenLogs,
            expanded = expanded,
            modifier = modifier
        )
    }
}
