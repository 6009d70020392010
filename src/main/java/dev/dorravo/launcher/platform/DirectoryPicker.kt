package dev.dorravo.launcher.platform

import java.io.File
import javax.swing.JFileChooser

/** Asks the user for a folder. */
object DirectoryPicker {
    /** What really asks; replaced only where no one sits at a desktop to answer it. */
    var chooser: (title: String, start: File?) -> File? = { title, start -> chooseWithSwing(title, start, JFileChooser.DIRECTORIES_ONLY) }

    /** Asks for a file, such as a wallpaper photo. */
    var fileChooser: (title: String, start: File?) -> File? = { title, start -> chooseWithSwing(title, start, JFileChooser.FILES_ONLY) }

    fun pick(title: String, start: File? = null): File? = chooser(title, start)

    fun pickFile(title: String, start: File? = null): File? = fileChooser(title, start)

    private fun chooseWithSwing(title: String, start: File?, mode: Int): File? {
        val dialog = JFileChooser(start?.takeIf { it.exists() })
        dialog.dialogTitle = title
        dialog.fileSelectionMode = mode
        return if (dialog.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) dialog.selectedFile else null
    }
}
