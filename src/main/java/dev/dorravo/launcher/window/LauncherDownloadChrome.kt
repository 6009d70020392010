/*
 * Composes a window title bar with a collapsible download panel beneath it, both driven by state
 * flows collected from the service. The chrome counts as downloading when the service is busy,
 * prewarming, running background activity, holding queued Modrinth installs or running an instance
 * operation. The panel opens automatically when that activity starts, and the title bar's download
 * button toggles it. When an instance operation is present, its progress and text take precedence
 * over the service's general progress and status message.
 */
package dev.dorravo.launcher.window

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.InstallProgressPanel
import dev.dorravo.launcher.ui.theme.hfChromeSurface
import dev.dorravo.launcher.update.ServerStatus

/**
 * Reusable launcher title bar with attached download/progress panel.
 */
@Composable
fun WindowScope.LauncherDownloadChrome(
    service: LauncherService,
    status: ServerStatus,
    serverAddress: String,
    expanded: Boolean,
    gameProcess: GameProcess?,
    onMinimize: () -> Unit,
    onMaximize: () -> Unit,
    onClose: () -> Unit,
    onBadgeClick: () -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Each collectAsState subscription recomposes this chrome whenever the service emits a new
    // value.
    val progress by service.progress.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val readiness by service.readiness.collectAsState()
    val backgroundActivityCount by service.backgroundActivityCount.collectAsState()
    val modrinthInstallQueueIds by service.modrinthInstallQueueIds.collectAsState()
    val instanceOperation by service.instanceOperation.collectAsState()
    val busyCancelable by service.busyCancelable.collectAsState()
    // This flag is held only while the composable stays in composition, and it starts closed.
    var downloadPanelExpanded by remember { mutableStateOf(false) }
    // For example, if the service is not busy, not prewarming, has a count of 0, an empty queue
    // and no operation, this is false; any single one of those signals flips it to true.
    val downloadActive = isBusy || readiness.prewarming || backgroundActivityCount > 0 || modrinthInstallQueueIds.isNotEmpty() || instanceOperation != null

    // The effect is keyed on downloadActive, so it runs only when that value changes. When
    // activity starts, it reopens the panel even if the user had closed it. When activity ends, it
    // leaves the flag alone.
    LaunchedEffect(downloadActive) {
        if (downloadActive) downloadPanelExpanded = true
    }

    Column(modifier = modifier) {
        // The button's progress uses the same precedence as the panel, so both show one value.
        HfWindowChrome(
            scope = this@LauncherDownloadChrome,
            status = status,
            serverAddress = serverAddress,
            isOnline = status.online,
            runningProcess = gameProcess,
            isDownloading = downloadActive,
            isDownloadPanelExpanded = downloadPanelExpanded,
            downloadProgress = instanceOperation?.progress ?: progress,
            onDownloadClick = { downloadPanelExpanded = !downloadPanelExpanded },
            isMaximized = expanded,
            onMinimize = onMinimize,
            onMaximize = onMaximize,
            onClose = onClose,
            onBadgeClick = onBadgeClick,
            backgroundColor = hfChromeSurface(),
            compact = compact,
            modifier = Modifier.fillMaxWidth(),
        )

        // Both conditions must hold, so an open flag left over after activity ends keeps the panel
        // hidden. The panel slides from a third of its height above its final position.
        AnimatedVisibility(
            visible = downloadActive && downloadPanelExpanded,
            enter = fadeIn(animationSpec = tween(180)) + slideInVertically(initialOffsetY = { -it / 3 }),
            exit = fadeOut(animationSpec = tween(140)) + slideOutVertically(targetOffsetY = { -it / 3 }),
        ) {
            // Cancel is offered only for a busy, cancelable operation. Background activity or
            // queued installs alone show no cancel.
            InstallProgressPanel(
                title = instanceOperation?.statusText ?: statusMessage,
                progress = instanceOperation?.progress ?: progress,
                isActive = downloadActive,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .widthIn(max = 720.dp),
                compact = true,
                showCancel = isBusy && busyCancelable,
                onCancel = { service.cancelBusyOperation() },
                subtitle = instanceOperation?.title,
            )
        }
    }
}
