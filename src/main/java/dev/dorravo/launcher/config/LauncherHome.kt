/*
 * Lays out the launcher folder and reads and writes its config. Each path is built again from dir
 * on every access. The meta and Java folders use the config's own path when it is set. loadConfig
 * falls back to defaults when the file is missing or unreadable, then always applies environment
 * overrides. saveConfig writes what it is given, so the overridden values are persisted if a
 * loaded config is saved back.
 */
package dev.dorravo.launcher.config

import dev.dorravo.launcher.util.LauncherJson
import java.io.File

/** The launcher's own folder: config, account, instances, game files, Java and logs. */
class LauncherHome(val dir: File = defaultDir()) {
    val configFile get() = File(dir, "config.json")
    val accountFile get() = File(dir, "account.json")
    val instancesDir get() = File(dir, "instances")
    val logsDir get() = File(dir, "logs")
    val downloadsDir get() = File(dir, "downloads")

    fun metaDir(config: LauncherConfig) = File(config.minecraftMetaDir ?: File(dir, "minecraft").path)
    fun javaDir(config: LauncherConfig) = File(config.javaInstallDir ?: File(dir, "java").path)

    /** Reads the config, with environment variables pointing services and the game server elsewhere. */
    fun loadConfig(): LauncherConfig {
        // A missing file, an unreadable file and JSON that does not decode all yield
        // LauncherConfig() instead of an error.
        val saved = runCatching { LauncherJson.decodeFromString<LauncherConfig>(configFile.readText()) }
            .getOrNull() ?: LauncherConfig()
        return withEnvironment(saved)
    }

    fun saveConfig(config: LauncherConfig) {
        dir.mkdirs()
        configFile.writeText(LauncherJson.encodeToString(config))
    }

    companion object {
        const val HOME_ENV = "HF_LAUNCHER_HOME"

        fun defaultDir(): File =
            System.getenv(HOME_ENV)?.takeIf { it.isNotBlank() }?.let(::File)
                ?: File(System.getProperty("user.home"), ".horizon-frontier-launcher")

        fun withEnvironment(config: LauncherConfig, env: (String) -> String? = System::getenv): LauncherConfig {
            // A blank variable counts as unset and keeps the current value.
            fun pick(name: String, current: String) = env(name)?.takeIf { it.isNotBlank() } ?: current
            val s = config.services
            // HF_GAME_SERVER takes host or host:port. "myhost:25570" gives host myhost and port
            // 25570. "myhost" has no port part, so the whole value becomes the host and the port
            // resets to 25565. "myhost:abc" also keeps the whole value as the host, with port
            // 25565.
            val server = env("HF_GAME_SERVER")?.takeIf { it.isNotBlank() }?.let { value ->
                val host = value.substringBeforeLast(':')
                val port = value.substringAfterLast(':', "").toIntOrNull()
                config.gameServer.copy(host = if (port != null) host else value, port = port ?: 25565)
            } ?: config.gameServer
            return config.copy(
                websiteUrl = pick("HF_WEBSITE_URL", config.websiteUrl),
                gameServer = server,
                services = s.copy(
                    versionManifestUrl = pick("HF_VERSION_MANIFEST_URL", s.versionManifestUrl),
                    assetsUrl = pick("HF_ASSETS_URL", s.assetsUrl),
                    fabricMetaUrl = pick("HF_FABRIC_META_URL", s.fabricMetaUrl),
                    javaRuntimeUrl = pick("HF_JAVA_RUNTIME_URL", s.javaRuntimeUrl),
                    modrinthApiUrl = pick("HF_MODRINTH_API_URL", s.modrinthApiUrl),
                    avatarUrl = pick("HF_AVATAR_URL", s.avatarUrl),
                ),
            )
        }
    }
}
