package dev.dorravo.launcher.update

/** The game server's answer to a server list ping. */
data class ServerStatus(
    val online: Boolean = false,
    val playersOnline: Int = 0,
    val playersMax: Int = 0,
    val description: String = "",
    /** False until the first ping has answered or failed. */
    val checked: Boolean = false,
)
