package dev.dorravo.launcher.instance

import dev.dorravo.launcher.loader.LoaderType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A game instance on disk: its own folder (mods, saves, config) and what it runs. */
@Serializable
data class LauncherInstance(
    val id: String,
    val name: String,
    val mcVersion: String,
    val loader: LoaderType = LoaderType.FABRIC,
    val loaderVersion: String? = null,
    /** Catalog pack this instance was installed from, if any. */
    val packId: String? = null,
    val installedPackVersion: String? = null,
    /** The instance folder; filled in when the instance is read from disk. */
    @Transient val gameDir: String = "",
)
