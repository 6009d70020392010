/*
 * Draws a custom window title bar: a row of fixed height whose left part drags the window and
 * toggles maximize on double tap, and whose right part holds download, server and running-game
 * indicators followed by three window control buttons. All state comes in as parameters, and user
 * actions go out through the callbacks, so the chrome never changes window state itself. The
 * surface is either a liquid-glass surface or a flat fill, depending on the theme mode.
 * WindowControlButton gives each control a hover-only background that is driven by one shared
 * interaction source.
 */
package dev.dorravo.launcher.window

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope

import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.DownloadHeaderChip
import dev.dorravo.launcher.ui.components.HfBrandTitle
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.RunningInstanceBadge
import dev.dorravo.launcher.ui.components.ServerPingIndicator
import dev.dorravo.launcher.ui.liquidglass.hfGlassSurface
import dev.dorravo.launcher.ui.liquidglass.HfGlassVariant
import dev.dorravo.launcher.ui.liquidglass.HfLiquidGlassStyle
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.isLiquidGlassMode
import dev.dorravo.launcher.update.ServerStatus

/**
 * Public so that callers can match surrounding layout to the bar; chromeModifier applies it as the
 * fixed height of the whole row.
 */
val HF_WINDOW_CHROME_HEIGHT = 52.dp

@Composable
fun HfWindowChrome(
    scope: WindowScope,
    modifier: Modifier = Modifier,
    status: ServerStatus,
    serverAddress: String,
    isOnline: Boolean,
    runningProcess: GameProcess?,
    isDownloading: Boolean,
    isDownloadPanelExpanded: Boolean,
    downloadProgress: DownloadProgress?,
    onDownloadClick: () -> Unit,
    isMaximized: Boolean,
    onMinimize: () -> Unit,
    onMaximize: () -> Unit,
    onClose: () -> Unit,
    onBadgeClick: () -> Unit,
    backgroundColor: Color,
    compact: Boolean = false,
) {
    // The caller's modifier comes first in the chain, and full width and the fixed height are
    // appended after it.
    val chromeModifier = modifier
        .fillMaxWidth()
        .height(HF_WINDOW_CHROME_HEIGHT)
    // In glass mode, backgroundColor is ignored and the shape and look come from
    // HfLiquidGlassStyle.chromeShape and the Chrome variant.
    val surfaceModifier = if (isLiquidGlassMode()) {
        Modifier.hfGlassSurface(
            shape = HfLiquidGlassStyle.chromeShape,
            variant = HfGlassVariant.Chrome
        )
    } else {
        Modifier.background(backgroundColor)
    }

    // The surface is applied before the 16dp padding, so the fill or glass covers the bar edge to
    // edge while the content stays inset. SpaceBetween pushes the title group left and the
    // controls right.
    Row(
        modifier = chromeModifier
            .then(surfaceModifier)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Double-clicking the draggable title area toggles maximize.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .then(windowDragModifier(scope))
                .pointerInput(Unit) {
                    // Because of weight(1f), this region takes all the width the right-hand group
                    // leaves, so the whole empty span drags the window. A double tap calls the
                    // same onMaximize as the middle control button.
                    detectTapGestures(onDoubleTap = { onMaximize() })
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // HfBrandTitle is the only content, placed at the start and centred vertically.
            HfBrandTitle()
        }

        // This group sizes to its content and spaces its children 8dp apart, so any badge or chip
        // that appears shrinks the draggable area instead.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The chip receives isDownloading as a visibility flag rather than being wrapped in an
            // if, so showing and hiding is left to the chip.
            DownloadHeaderChip(
                visible = isDownloading,
                expanded = isDownloadPanelExpanded,
                progress = downloadProgress,
                onClick = onDownloadClick,
            )
            // compact is forwarded unchanged, and the status dot is fixed at 7dp here.
            ServerPingIndicator(
                status = status,
                serverAddress = serverAddress,
                isOnline = isOnline,
                dotSize = 7.dp,
                compact = compact,
            )
            // The badge shows only when a process exists and reports it is running. A null
            // runningProcess hides it, and the check lets its name be read without a null guard.
            if (runningProcess?.isRunning == true) {
                RunningInstanceBadge(
                    instanceName = runningProcess.name,
                    onClick = onBadgeClick,
                )
            }
            // Minimize and maximize share the neutral cardHover colour, which shows only while the
            // pointer hovers.
            WindowControlButton(
                onClick = onMinimize,
                backgroundColor = HfColors.cardHover,
                content = WindowControlIcons.minimizeIcon,
            )
            // The icon and its content description follow isMaximized, so one button both restores
            // and maximizes.
            WindowControlButton(
                onClick = onMaximize,
                backgroundColor = HfColors.cardHover,
                content = {
                    Icon(
                        if (isMaximized) HfIcons.fullscreenExit else HfIcons.fullscreen,
                        if (isMaximized) "Восстановить" else "Развернуть",
                        tint = HfColors.muted,
                    )
                },
            )
            // Close gets its own fixed hover colour, so it stands apart from the other two
            // controls.
            WindowControlButton(
                onClick = onClose,
                backgroundColor = Color(0xFFE81123),
                content = WindowControlIcons.closeIcon,
            )
        }
    }
}

/**
 * Builds a 36dp rounded square that shows backgroundColor only while hovered and otherwise stays
 * transparent.
 */
@Composable
private fun WindowControlButton(
    onClick: () -> Unit,
    backgroundColor: Color,
    content: @Composable () -> Unit,
) {
    // remember keeps one source across recompositions, because a fresh source each time would lose
    // the current hover state.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // Clipping before background rounds the hover fill. hoverable and clickable share the source,
    // and indication is null, so the hover fill is the only visual feedback.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isHovered) backgroundColor else Color.Transparent)
            .hoverable(interactionSource = interactionSource)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) { content() }
}
