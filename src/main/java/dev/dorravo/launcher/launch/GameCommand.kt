/*
 * Builds the game's argument list in a fixed order: the Java executable, heap sizes, JVM flags,
 * the main class, then the game arguments. The game's and the loader profile's argument templates
 * are filtered by Rules and filled from one map of values.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAccount
import java.io.File

/** The game's command line from its version files, the instance's launch settings and the signed-in account. */
object GameCommand {
    /** JVM flags used when the launch settings give no manual ones. */
    private val presetFlags = listOf("-XX:+UseG1GC", "-XX:+ParallelRefProcEnabled", "-XX:MaxGCPauseMillis=200")

    private fun split(args: String) = args.split(Regex("\\s+")).filter { it.isNotBlank() }

    /** [loader] is the loader profile when the instance has one; [server] is the address to join, if any. */
    fun build(
        java: File,
        game: VersionInfo,
        loader: VersionInfo?,
        files: GameFiles,
        settings: LaunchSettings,
        account: LauncherAccount,
        gameDir: File,
        server: String?,
    ): List<String> {
        // The loader's libraries come first, so distinctBy keeps its copy when both name the same
        // key: a loader's org.ow2.asm:asm:9.6 wins over the game's org.ow2.asm:asm:9.3.
        val libraries = (loader?.libraries.orEmpty() + game.libraries).filter { Rules.allowed(it.rules) }.distinctBy { it.key }
        val natives = File(files.versionDir(game.id), "natives").apply { mkdirs() }
        // Values for the ${name} placeholders in the argument templates; a placeholder not listed
        // here stays in the argument unchanged.
        val vars = mapOf(
            "auth_player_name" to account.username,
            "auth_uuid" to account.uuid,
            "auth_access_token" to account.accessToken,
            "auth_xuid" to "",
            "clientid" to "",
            "user_type" to "msa",
            "user_properties" to "{}",
            "version_name" to (loader ?: game).id,
            "version_type" to game.type,
            "game_directory" to gameDir.absolutePath,
            "assets_root" to files.assetsDir.absolutePath,
            "assets_index_name" to game.assetIndex?.id.orEmpty(),
            "natives_directory" to natives.absolutePath,
            "library_directory" to files.librariesDir.absolutePath,
            "classpath_separator" to File.pathSeparator,
            "classpath" to (libraries.map(files::libraryFile) + files.clientJar(game.id)).joinToString(File.pathSeparator) { it.absolutePath },
            "launcher_name" to "HorizonFrontierLauncher",
            "launcher_version" to LauncherService.LAUNCHER_VERSION,
            "quickPlayMultiplayer" to server.orEmpty(),
        )
        // Turns on the quick-play arguments only when a server address is given.
        val features = mapOf("is_quick_play_multiplayer" to (server != null))
        val ram = MachineMemory.effectiveRange(settings)
        return buildList {
            add(JavaRuntimes.executable(java).absolutePath)
            add("-Xms${ram.first}m")
            add("-Xmx${ram.last}m")
            // Manual flags replace the presets entirely; a blank setting splits to an empty list,
            // so the presets are used.
            addAll(split(settings.manualJvmArgs).ifEmpty { presetFlags })
            addAll(Rules.arguments(game.arguments.jvm + loader?.arguments?.jvm.orEmpty(), vars, features))
            addAll(split(settings.additionalJvmArgs))
            // All JVM arguments must come before the main class; everything after it goes to the
            // game.
            add(loader?.mainClass ?: game.mainClass)
            addAll(Rules.arguments(game.arguments.game + loader?.arguments?.game.orEmpty(), vars, features))
            if (settings.fullscreen) add("--fullscreen")
        }
    }
}
