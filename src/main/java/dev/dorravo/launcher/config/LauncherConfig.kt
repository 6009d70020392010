package dev.dorravo.launcher.config

import dev.dorravo.launcher.launch.LaunchSettings
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Everything the launcher keeps between starts; saved as `config.json` in the launcher home. */
@Serializable
data class LauncherConfig(
    val ui: UiConfig = UiConfig(),
    val launch: LaunchSettings = LaunchSettings(),
    val gameServer: GameServerConfig = GameServerConfig(),
    val websiteUrl: String = "https://dorravo.dev",
    val services: ServiceUrls = ServiceUrls(),
    val downloads: DownloadSettings = DownloadSettings(),
    val onboardingComplete: Boolean = false,
    val lastInstanceId: String? = null,
    val activeNavTab: String = "Home",
    /** Game version of the `default` instance. */
    val mcVersion: String = "26.1.2",
    /** Game files folder (versions, libraries, assets); null means the default under the launcher home. */
    val minecraftMetaDir: String? = null,
    /** Folder Java runtimes are installed into; null means the default under the launcher home. */
    val javaInstallDir: String? = null,
    /** Java home chosen by hand for a major version. */
    val javaPaths: Map<Int, String> = emptyMap(),
)

@Serializable
data class UiConfig(
    val locale: String = "ru",
    val contentFontScale: Float = 1f,
    val highContrast: Boolean = false,
    val reduceMotion: Boolean = false,
    val animationsEnabled: Boolean = true,
    val transitionDurationMs: Int = 220,
    val transparentChrome: Boolean = false,
    val liquidGlassMode: Boolean = false,
    /** Worked out by the window from liquidGlassMode and transparentChrome; never saved. */
    @Transient val liquidGlassActive: Boolean = false,
    val glassEffect: GlassEffect = GlassEffect(),
    val background: BackgroundConfig = BackgroundConfig(),
    val avoidLinuxTiling: Boolean = false,
)

/** Liquid-glass look, each value 0..1. */
@Serializable
data class GlassEffect(
    val blur: Float = 0.6f,
    val refraction: Float = 0.4f,
    val opacity: Float = 0.5f,
    val highlight: Float = 0.5f,
    val tint: Float = 0.3f,
)

@Serializable
data class BackgroundConfig(
    /** "gradient" or "image". */
    val mode: String = "gradient",
    /** aurora, ocean, sunset or midnight. */
    val gradientPreset: String = "aurora",
    val gradientIntensity: Float = 0.6f,
    val imagePath: String? = null,
    val imageBlur: Float = 0f,
    val imageDim: Float = 0.4f,
    val imageSaturation: Float = 1f,
)

@Serializable
data class GameServerConfig(
    val host: String = "play.dorravo.dev",
    val port: Int = 25565,
    val autoConnect: Boolean = true,
) {
    fun address(): String = if (port == 25565) host else "$host:$port"
}

/** Addresses of the outside services; each can be pointed elsewhere by an environment variable. */
@Serializable
data class ServiceUrls(
    val versionManifestUrl: String = "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json",
    val assetsUrl: String = "https://resources.download.minecraft.net",
    val fabricMetaUrl: String = "https://meta.fabricmc.net",
    val javaRuntimeUrl: String = "https://api.adoptium.net",
    val modrinthApiUrl: String = "https://api.modrinth.com/v2",
    /** Pictures of players' skin heads, by name. */
    val avatarUrl: String = "https://mc-heads.net/avatar",
)

@Serializable
data class DownloadSettings(
    val parallelism: Int = 4,
    /** Megabits per second; 0 means no limit. */
    val bandwidthLimitMbps: Int = 0,
)
