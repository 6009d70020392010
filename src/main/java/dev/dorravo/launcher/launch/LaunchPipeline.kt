/*
 * Turns an instance into a running game. prepare checks the loader kind, fetches the game version
 * files, finds or installs the Java major that version asks for, and resolves a Fabric profile
 * when needed, then downloads whatever files are still absent. launch routes prepare's steps into
 * the service's status and progress, builds the command and hands it to start. start spawns the
 * process and copies its output to the live log and a log file on a daemon thread, then writes the
 * exit into state. stop and that thread share process and stopRequested, so an exit after Stop is
 * marked as stopped rather than crashed.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAccount
import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.loader.FabricMeta
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** What a prepared instance runs with. */
class PreparedInstance(val java: FoundJava, val game: VersionInfo, val loader: VersionInfo?)

/**
 * Prepares instances (Java, game files, Fabric) and runs the game for [service]; [state] is the
 * service's game process, [t] picks the Russian or English text.
 */
class LaunchPipeline(
    private val service: LauncherService,
    private val state: MutableStateFlow<GameProcess?>,
    private val t: (String, String) -> String,
) {
    /**
     * A getter, so each use reads the config as it is now, not as it was at construction.
     */
    private val config get() = service.config.value
    @Volatile
    private var process: Process? = null
    /**
     * Set by stop on the caller's thread and read by the output thread when the game exits.
     */
    @Volatile
    private var stopRequested = false

    /**
     * Built anew on each call so a changed game files folder or service URL takes effect.
     */
    fun files() = GameFiles(service.home.metaDir(config), config.services, service.downloader)

    /** Installs Java [major] into [targetDir], or the Java folder; a chosen folder is kept as that major's path. */
    suspend fun installJava(major: Int, targetDir: File?, onProgress: (DownloadProgress) -> Unit): FoundJava {
        val dir = targetDir ?: service.home.javaDir(config)
        val home = JavaRuntimes.install(major, config.services.javaRuntimeUrl, dir, service.home.downloadsDir, service.downloader, onProgress)
        // Only a folder chosen by hand is saved in javaPaths; the default folder is found again
        // without it.
        if (targetDir != null) service.updateConfig { it.copy(javaPaths = it.javaPaths + (major to home.absolutePath)) }
        return FoundJava(home.absolutePath, major, if (targetDir != null) "manual" else "launcher")
    }

    /** Downloads whatever [instance] is missing; [report] gets each step's text and progress. */
    suspend fun prepare(instance: LauncherInstance, report: (String, DownloadProgress?) -> Unit): PreparedInstance {
        // Rejected before anything is downloaded.
        if (instance.loader != LoaderType.VANILLA && instance.loader != LoaderType.FABRIC) {
            throw UnsupportedOperationException("${instance.loader.displayName} is not installed by the launcher")
        }
        val files = files()
        val text = t("Загрузка файлов игры…", "Downloading game files…")
        report(text, null)
        val game = files.version(instance.mcVersion)
        val major = game.javaMajor
        val java = service.findJava(major)
            ?: t("Установка Java $major…", "Installing Java $major…").let { status -> installJava(major, null) { report(status, it) } }
        val loader = if (instance.loader == LoaderType.FABRIC) {
            val meta = config.services.fabricMetaUrl
            // With no loader version set, the first stable one listed is saved into the instance,
            // so later launches keep that version.
            val version = instance.loaderVersion ?: run {
                val latest = FabricMeta.loaderVersions(meta, instance.mcVersion).firstOrNull { it.stable }?.version
                    ?: throw IOException("Fabric has no loader for ${instance.mcVersion}")
                service.instanceManager.save(instance.copy(loaderVersion = latest))
                service.reloadInstances()
                latest
            }
            FabricMeta.profile(files, meta, instance.mcVersion, version)
        } else null
        // Clears the progress left over from the Java install.
        report(text, null)
        // Files in place are not hashed again: a cancelled install resumes with what is missing.
        service.downloader.download(files.indexTask(game).filterNot { it.target.isFile })
        // The asset index must be on disk first: tasks lists asset objects only from the index
        // file in place, and a missing index would leave them all out.
        val missing = (files.tasks(game) + loader?.let(files::tasks).orEmpty()).filterNot { it.target.isFile }
        service.downloader.download(missing) { report(text, it) }
        return PreparedInstance(java, game, loader)
    }

    /** Prepares [instance], then starts its game with [account] in the instance folder. */
    suspend fun launch(instance: LauncherInstance, account: LauncherAccount) {
        val prepared = prepare(instance) { text, progress ->
            service.setStatus(text)
            service.setProgress(progress)
        }
        val settings = service.loadInstanceLaunch(instance.id)
        val gameDir = service.instanceManager.dirOf(instance.id).apply { mkdirs() }
        // Null unless autoConnect is on; the default port 25565 is left out of the address.
        val server = config.gameServer.takeIf { it.autoConnect }?.address()
        val command = GameCommand.build(File(prepared.java.home), prepared.game, prepared.loader, files(), settings, account, gameDir, server)
        val ram = MachineMemory.effectiveRange(settings)
        // For example, a vanilla 26.1.2 game on Java 21 with 2048–4096 MB and no server gives
        // "Java 21 · 26.1.2 · 2048–4096 MB".
        val details = listOfNotNull("Java ${prepared.java.major}", (prepared.loader ?: prepared.game).id, "${ram.first}–${ram.last} MB", server?.let { "→ $it" })
            .joinToString(" · ")
        start(instance.name, command, gameDir, details)
    }

    private fun start(name: String, command: List<String>, gameDir: File, details: String) {
        // stderr is merged into stdout so the one reader thread gets both.
        val proc = ProcessBuilder(command).directory(gameDir).redirectErrorStream(true).start()
        val log = service.gameLogFile.apply { parentFile.mkdirs() }.bufferedWriter()
        process = proc
        // Reset for each start, so a Stop of an earlier game cannot mark this one as stopped.
        stopRequested = false
        AppLogger.info("Game started, pid ${proc.pid()}: $details")
        service.appendLiveLog("[GAME] $name: $details")
        state.value = GameProcess(name, proc.pid(), true, details = details)
        thread(isDaemon = true, name = "game-output") {
            log.use { w ->
                proc.inputStream.bufferedReader().forEachLine { line ->
                    service.appendLiveLog(line)
                    w.appendLine(line)
                    // Flushed per line so the log file is current while the game still runs.
                    w.flush()
                }
            }
            // Reached once the output ends, which normally means the process has closed it on
            // exit.
            val code = proc.waitFor()
            AppLogger.info("Game exited with code $code")
            service.appendLiveLog("[GAME] $name: exit code $code")
            // Keeps name, pid and details; isStopped tells a Stop apart from a crash, since
            // crashed requires it false.
            state.update { it?.copy(isRunning = false, isStopped = stopRequested, exitCode = code) }
        }
    }

    /** Ends the running game, forcibly when it has not ended within ten seconds. */
    fun stop() {
        // Does nothing when no game was started or it has already ended.
        val proc = process?.takeIf { it.isAlive } ?: return
        stopRequested = true
        proc.destroy()
        // The wait runs on its own thread so stop returns at once.
        thread(isDaemon = true) { if (!proc.waitFor(10, TimeUnit.SECONDS)) proc.destroyForcibly() }
    }
}
