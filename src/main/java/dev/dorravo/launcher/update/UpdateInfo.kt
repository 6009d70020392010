package dev.dorravo.launcher.update

import kotlinx.serialization.Serializable

/** A newer launcher build offered by the website. */
data class UpdateInfo(
    val version: String,
    val currentVersion: String,
    val url: String,
    val sha1: String? = null,
) {
    val tag: String get() = version
}

/** A pack in the server's catalog. */
@Serializable
data class RemotePack(
    val id: String,
    val name: String,
    val version: String,
    val url: String,
    val sha1: String? = null,
    val mcVersion: String? = null,
    val description: String? = null,
)

/** An installed instance of a catalog pack, and whether the catalog has a newer version of it. */
data class ModpackUpdate(val pack: RemotePack, val instanceId: String, val installedVersion: String?) {
    val hasUpdate: Boolean get() = installedVersion != null && installedVersion != pack.version
}
