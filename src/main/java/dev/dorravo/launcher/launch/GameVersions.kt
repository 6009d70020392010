package dev.dorravo.launcher.launch

/** A game version from the distribution server's version list. */
data class GameVersion(val id: String, val type: String) {
    val isRelease get() = type == "release"
    /** Weekly snapshots are named like `26w14a`. */
    val isWeeklySnapshot get() = type == "snapshot" && Regex("^\\d{2}w\\d{2}[a-z]$").matches(id)
}

/** A Fabric loader version for a game version. */
data class LoaderVersion(val version: String, val stable: Boolean)

/** A Java runtime found on this machine: its home folder, its major version and where it came from. */
data class FoundJava(val home: String, val major: Int, val source: String)
