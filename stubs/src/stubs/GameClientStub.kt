// Stand-in for the game client the launcher starts (and Fabric's loader in front of it), packed into jars at start.
package stubs

import java.io.File
import java.lang.management.ManagementFactory
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import kotlin.system.exitProcess

/**
 * The stand-in game: logs at INFO, WARN and ERROR, prints what it was given and the mods it finds
 * enabled, then runs until stopped, or exits after `-Dstandin.runMs` with `-Dstandin.exitCode`.
 */
object StandInGame {
    private fun log(level: String, text: String) = println("[${LocalTime.now().truncatedTo(ChronoUnit.SECONDS)}] [$level] $text")

    @JvmStatic
    fun main(args: Array<String>) {
        val options = args.indices.filter { args[it].startsWith("--") }
            .associate { args[it].removePrefix("--") to args.getOrNull(it + 1)?.takeUnless { v -> v.startsWith("--") }.orEmpty() }
        val gameDir = File(options["gameDir"] ?: ".")
        log("INFO", "Stand-in game ${options["version"]} starting")
        log("INFO", "Player: ${options["username"]} (${options["uuid"]})")
        log("INFO", "Game dir: ${gameDir.absolutePath}")
        log("INFO", "Server: ${options["quickPlayMultiplayer"] ?: "none"}")
        log("INFO", "Fullscreen: ${"fullscreen" in options}")
        log("INFO", "JVM arguments: ${ManagementFactory.getRuntimeMXBean().inputArguments.joinToString(" ")}")
        log("INFO", "Max heap: ${Runtime.getRuntime().maxMemory() shr 20} MB")
        val mods = File(gameDir, "mods").listFiles { f -> f.name.endsWith(".jar") }.orEmpty().map { it.name }.sorted()
        log("INFO", "Mods enabled: ${mods.size} $mods")
        log("WARN", "No sound device found, sound is off")
        log("ERROR", "Stand-in error line: the game has no world to render")
        val code = System.getProperty("standin.exitCode")?.toIntOrNull()
        if (code != null) {
            Thread.sleep(System.getProperty("standin.runMs")?.toLongOrNull() ?: 500)
            log("INFO", "Exiting with code $code")
            exitProcess(code)
        }
        while (true) Thread.sleep(60_000)
    }
}

/** The stand-in Fabric loader's main class: names its own jar, then starts the game. */
object StandInLoader {
    @JvmStatic
    fun main(args: Array<String>) {
        val jar = File(StandInLoader::class.java.protectionDomain.codeSource.location.toURI()).name
        println("[${LocalTime.now().truncatedTo(ChronoUnit.SECONDS)}] [INFO] Fabric loader stand-in from $jar")
        StandInGame.main(args)
    }
}

/** Packs the stand-in game into `client.jar` and the loader into `fabric-loader.jar` in the stand-ins' work folder. */
object GameClientStub {
    fun install(standIns: StandIns) {
        pack(File(standIns.workDir, "client.jar"), "StandInGame")
        pack(File(standIns.workDir, "fabric-loader.jar"), "StandInLoader")
    }

    private fun pack(jar: File, className: String) {
        val classes = File(File(StandInGame::class.java.protectionDomain.codeSource.location.toURI()), "stubs")
        JarOutputStream(jar.outputStream()).use { out ->
            classes.listFiles { f -> f.name == "$className.class" || f.name.startsWith("$className$") }.orEmpty().sorted().forEach {
                out.putNextEntry(JarEntry("stubs/${it.name}").apply { time = 0 })
                out.write(it.readBytes())
                out.closeEntry()
            }
        }
    }
}
