package dev.dorravo.launcher.platform

import dev.dorravo.launcher.logging.AppLogger
import java.awt.Desktop
import java.io.File
import java.net.URI

/** Opens a folder, a file or a web page with the desktop's own handler. */
object DesktopLauncher {
    /** What really opens a target; replaced only where no desktop is available to watch. */
    var opener: (String) -> Unit = ::openWithDesktop

    fun open(path: String) = opener(File(path).absolutePath)

    fun openUrl(url: String) = opener(url)

    private fun openWithDesktop(target: String) {
        val isUrl = target.startsWith("http://") || target.startsWith("https://")
        runCatching {
            val desktop = Desktop.getDesktop()
            if (isUrl) desktop.browse(URI(target)) else desktop.open(File(target))
        }.recoverCatching {
            ProcessBuilder("xdg-open", target).inheritIO().start()
        }.onFailure { AppLogger.warn("Cannot open $target", it) }
    }
}
