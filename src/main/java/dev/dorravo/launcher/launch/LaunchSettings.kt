package dev.dorravo.launcher.launch

import kotlinx.serialization.Serializable

/** How the game is started; the global ones live in the config, an instance may keep its own. */
@Serializable
data class LaunchSettings(
    /** RAM range follows the machine's memory when on. */
    val autoRam: Boolean = true,
    val minRamMb: Int = 1024,
    val maxRamMb: Int = 4096,
    val fullscreen: Boolean = false,
    val keepLauncherOpen: Boolean = true,
    val autoCloseOnExit: Boolean = false,
    val backgroundPrewarm: Boolean = true,
    /** Replaces the preset's JVM flags when not blank; -Xms/-Xmx are still added. */
    val manualJvmArgs: String = "",
    val additionalJvmArgs: String = "",
)
