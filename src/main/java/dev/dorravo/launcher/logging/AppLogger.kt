package dev.dorravo.launcher.logging

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The launcher's own log: `launcher.log` in its logs folder, and the last lines kept for diagnostics. */
object AppLogger {
    private const val KEEP_LINES = 200
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val recent = ArrayDeque<String>()
    @Volatile
    var logFile: File? = null
        private set

    fun init(logsDir: File) {
        logsDir.mkdirs()
        logFile = File(logsDir, "launcher.log")
    }

    fun info(message: String) = write("INFO", message, null)
    fun warn(message: String, error: Throwable? = null) = write("WARN", message, error)
    fun error(message: String, error: Throwable? = null) = write("ERROR", message, error)

    fun recentLines(): List<String> = synchronized(recent) { recent.toList() }

    private fun write(level: String, message: String, error: Throwable?) {
        val line = buildString {
            append("[").append(LocalDateTime.now().format(time)).append("] [").append(level).append("] ").append(message)
            if (error != null) append('\n').append(error.stackTraceToString().trimEnd())
        }
        synchronized(recent) {
            recent.addLast(line)
            while (recent.size > KEEP_LINES) recent.removeFirst()
            val file = logFile
            if (file != null) runCatching { file.appendText(line + "\n") } else System.err.println(line)
        }
    }
}
