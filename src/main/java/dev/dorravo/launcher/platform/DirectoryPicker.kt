package dev.dorravo.launcher.platform

import java.io.File
import javax.swing.JFileChooser

/** Asks the user for a folder. */
object DirectoryPicker {
    /** What really asks; replaced only where no one sits at a desktop to answer it. */
    var chooser: (title: String, start: File?) -> File? = ::chooseWithSwing

    fun pick(title: String, start: File? = null): File? = chooser(title, start)

    private fun chooseWithSwing(title: String, start: File?): File? {
        val dialog = JFileChooser(start?.takeIf { it.exists() })
        dialog.dialogTitle = title
        dialog.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        return if (dialog.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) dialog.selectedFile else null
    }
}
