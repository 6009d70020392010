package dev.dorravo.launcher.loader

import dev.dorravo.launcher.launch.GameFiles
import dev.dorravo.launcher.launch.LoaderVersion
import dev.dorravo.launcher.launch.VersionInfo
import dev.dorravo.launcher.util.Http
import kotlinx.serialization.Serializable

@Serializable
private data class LoaderEntry(val loader: LoaderInfo)

@Serializable
private data class LoaderInfo(val version: String, val stable: Boolean = false)

/** Fabric's metadata service: loader versions for a game version and the loader's launch profile. */
object FabricMeta {
    fun profileId(mcVersion: String, loaderVersion: String) = "fabric-loader-$loaderVersion-$mcVersion"

    /** Loader versions for [mcVersion], newest first, as the service lists them. */
    suspend fun loaderVersions(metaUrl: String, mcVersion: String): List<LoaderVersion> =
        Http.getJson<List<LoaderEntry>>("${metaUrl.trimEnd('/')}/v2/versions/loader/$mcVersion").map { LoaderVersion(it.loader.version, it.loader.stable) }

    /** The loader's profile (main class, arguments, libraries), kept in the game files folder. */
    suspend fun profile(files: GameFiles, metaUrl: String, mcVersion: String, loaderVersion: String): VersionInfo =
        files.profile(profileId(mcVersion, loaderVersion)) {
            Http.getText("${metaUrl.trimEnd('/')}/v2/versions/loader/$mcVersion/$loaderVersion/profile/json")
        }
}
