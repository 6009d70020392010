package dev.dorravo.launcher.window

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.window.WindowScope
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.awt.Container
import java.awt.Dimension
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import java.awt.dnd.DropTargetEvent
import java.awt.event.WindowEvent
import java.io.File
import javax.imageio.ImageIO

object LauncherWindowLimits {
    val minimumSize = Dimension(960, 600)

    fun applyMinimumSize(window: Window) {
        window.minimumSize = minimumSize
    }
}

/** Sets the window's icon from the app's icon image. */
fun applyLauncherIcon(window: Window) {
    runCatching {
        LauncherWindowLimits::class.java.getResourceAsStream("/icons/launcher.png")?.use { window.setIconImage(ImageIO.read(it)) }
    }.onFailure { AppLogger.warn("Cannot set window icon", it) }
}

/** Minimize and maximize for the undecorated window, which has no system title bar to do them. */
object WindowAnimations {
    private var restoreBounds: Rectangle? = null
    private var maximized = false
    var onMaximizedChanged: ((Boolean) -> Unit)? = null

    fun isMaximized(): Boolean = maximized

    /** Reads the window's current state and follows later changes made by the window manager. */
    fun syncFromWindow(window: Window) {
        val frame = window as? Frame ?: return
        maximized = frame.extendedState and Frame.MAXIMIZED_BOTH == Frame.MAXIMIZED_BOTH
        frame.addWindowStateListener { e: WindowEvent ->
            val now = e.newState and Frame.MAXIMIZED_BOTH == Frame.MAXIMIZED_BOTH
            if (now != maximized) setMaximized(now)
        }
    }

    fun minimize(window: Window) {
        (window as? Frame)?.extendedState = Frame.ICONIFIED
    }

    /** Fills the screen's usable area, or goes back to the size before; returns the new state. */
    fun toggleMaximize(window: Window): Boolean {
        if (maximized) {
            restoreBounds?.let { window.bounds = it }
            setMaximized(false)
        } else {
            restoreBounds = window.bounds
            window.bounds = usableBounds(window)
            setMaximized(true)
        }
        return maximized
    }

    private fun setMaximized(value: Boolean) {
        maximized = value
        onMaximizedChanged?.invoke(value)
    }

    internal fun usableBounds(window: Window): Rectangle =
        window.graphicsConfiguration?.let { gc ->
            val insets = window.toolkit.getScreenInsets(gc)
            val b = gc.bounds
            Rectangle(b.x + insets.left, b.y + insets.top, b.width - insets.left - insets.right, b.height - insets.top - insets.bottom)
        } ?: GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
}

/**
 * Tiling window managers (Hyprland, Sway, i3, …) tile resizable windows; a window of fixed size
 * floats there, so with the setting on the window is fixed at the screen's usable size.
 */
object LinuxTilingWindow {
    private val isLinux = System.getProperty("os.name").lowercase().contains("linux")

    fun applyIfNeeded(window: Window, avoidTiling: Boolean) {
        if (!isLinux) return
        val frame = window as? Frame ?: return
        if (avoidTiling) {
            frame.isResizable = false
            frame.bounds = WindowAnimations.usableBounds(window)
        } else {
            frame.isResizable = true
        }
    }
}

/** Moves the undecorated window while the pointer drags the area this modifier is on. */
fun windowDragModifier(scope: WindowScope): Modifier = Modifier.pointerInput(scope) {
    var pointerStart = Point()
    var windowStart = Point()
    detectDragGestures(
        onDragStart = {
            pointerStart = MouseInfo.getPointerInfo()?.location ?: Point()
            windowStart = scope.window.location
        },
        onDrag = { change, _ ->
            change.consume()
            val now = MouseInfo.getPointerInfo()?.location ?: return@detectDragGestures
            scope.window.setLocation(windowStart.x + now.x - pointerStart.x, windowStart.y + now.y - pointerStart.y)
        },
    )
}

/** Lets `.mrpack` files be dropped on the window: the overlay shows while dragging, a drop installs them, one after the other. */
fun attachMrpackDropTarget(window: Window, service: LauncherService, scope: CoroutineScope) {
    fun mrpacks(files: List<*>) = files.filterIsInstance<File>().filter { it.name.endsWith(".mrpack", ignoreCase = true) }
    val listener = object : DropTargetAdapter() {
        override fun dragEnter(e: DropTargetDragEvent) {
            val accepts = e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
            service.setMrpackDragActive(accepts)
            if (accepts) e.acceptDrag(DnDConstants.ACTION_COPY) else e.rejectDrag()
        }

        override fun dragExit(e: DropTargetEvent) = service.setMrpackDragActive(false)

        override fun drop(e: DropTargetDropEvent) {
            service.setMrpackDragActive(false)
            e.acceptDrop(DnDConstants.ACTION_COPY)
            val files = runCatching { e.transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*> }.getOrDefault(emptyList<Any>())
            scope.launch { mrpacks(files).forEach { service.installMrpackAsync(it)?.join() } }
            e.dropComplete(true)
        }
    }
    // Compose gives its content a drop target of its own, which takes drops before the window's: ours replaces it.
    fun replaceTaken(parent: Container) {
        parent.components.forEach {
            if (it.dropTarget != null) DropTarget(it, DnDConstants.ACTION_COPY, listener, true)
            if (it is Container) replaceTaken(it)
        }
    }
    replaceTaken(window)
    DropTarget(window, DnDConstants.ACTION_COPY, listener, true)
    (window as? javax.swing.JFrame)?.contentPane?.let { DropTarget(it, DnDConstants.ACTION_COPY, listener, true) }
}
