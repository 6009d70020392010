package dev.dorravo.launcher.launch

/** The game the launcher started, as the banner, the title bar and the Logs screen show it. */
data class GameProcess(
    val name: String,
    val pid: Long,
    val isRunning: Boolean,
    /** Stopped by the user with Stop. */
    val isStopped: Boolean = false,
    val exitCode: Int? = null,
    val details: String = "",
) {
    /** Ended by itself with a non-zero code. */
    val crashed: Boolean get() = !isRunning && !isStopped && exitCode != null && exitCode != 0
}

class JavaNotFoundException(val major: Int) : Exception("Java $major not found")
