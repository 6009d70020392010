/*
 * Locates and installs Java runtimes. find walks candidate homes in a fixed order and keeps the
 * first whose major version, from majorOf, matches. majorOf reads the home's release file and
 * falls back to probe, which runs java -version. install downloads a tar.gz for this OS and
 * architecture, unpacks it with extractTarGz into a fresh folder, and probes the result before
 * returning it.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.util.HttpStatusException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.EOFException
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/** Java runtimes: found on this machine, or installed from the Java runtime service. */
object JavaRuntimes {
    private val windows = Rules.osName == "windows"
    private val systemDirs = listOf("/usr/lib/jvm", "/usr/java", "/opt/java", "/Library/Java/JavaVirtualMachines", "C:/Program Files/Java", "C:/Program Files/Eclipse Adoptium")

    fun executable(home: File) = File(home, if (windows) "bin/java.exe" else "bin/java")

    /** "17.0.15" and "17" give 17, the old "1.8.0_392" gives 8. */
    fun parseMajor(version: String): Int? {
        // "1.8.0_392" splits into 1, 8, 0 and 392; a leading 1 means the old scheme, so the second
        // part, 8, is the major. Text that does not start with a number gives null.
        val parts = version.trim().split('.', '_', '-', '+')
        val first = parts.first().toIntOrNull() ?: return null
        return if (first == 1) parts.getOrNull(1)?.toIntOrNull() else first
    }

    /** The major of the Java in [home] from its `release` file, else from running it; null without `bin/java`. */
    fun majorOf(home: File): Int? {
        if (!executable(home).isFile) return null
        // A line JAVA_VERSION="21.0.2" gives 21; without the file or the line, probe runs the
        // executable instead.
        val release = runCatching { File(home, "release").readLines() }.getOrNull()
            ?.firstOrNull { it.startsWith("JAVA_VERSION=") }?.substringAfter('=')?.trim('"')
        return release?.let(::parseMajor) ?: probe(home)
    }

    /** Runs `java -version` from [home]: its major, or null when it does not run. */
    fun probe(home: File): Int? = runCatching {
        // java -version writes to the error stream, so merging the two streams lets one read
        // capture the version line.
        val process = ProcessBuilder(executable(home).path, "-version").redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        // A run still going after 20 seconds is killed; exitValue on a process that has not ended
        // throws, and runCatching turns that into null.
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly()
        if (process.exitValue() != 0) return null
        Regex("version \"([^\"]+)\"").find(out)?.groupValues?.get(1)?.let(::parseMajor)
    }.getOrNull()

    /** The Java of [major]: set by hand, installed by the launcher, JAVA_HOME, the launcher's own, then system folders. */
    fun find(major: Int, config: LauncherConfig, javaDir: File): FoundJava? {
        // The sequence is lazy, so later folders are listed and probed only while no earlier
        // candidate has matched.
        val candidates = sequence {
            config.javaPaths[major]?.let { yield(File(it) to "manual") }
            javaDir.listFiles()?.sorted()?.forEach { yield(it to "launcher") }
            System.getenv("JAVA_HOME")?.takeIf { it.isNotBlank() }?.let { yield(File(it) to "java_home") }
            yield(File(System.getProperty("java.home")) to "system")
            systemDirs.flatMap { File(it).listFiles()?.sorted().orEmpty() }
                .forEach { yield((File(it, "Contents/Home").takeIf(File::isDirectory) ?: it) to "system") }
        }
        return candidates.firstOrNull { majorOf(it.first) == major }?.let { (home, source) -> FoundJava(home.absolutePath, major, source) }
    }

    /** Downloads Java [major] for this machine from [serviceUrl] and unpacks it into `[targetDir]/java-<major>`; returns its home. */
    suspend fun install(major: Int, serviceUrl: String, targetDir: File, downloadsDir: File, downloader: Downloader, onProgress: (DownloadProgress) -> Unit): File {
        val os = if (Rules.osName == "osx") "mac" else Rules.osName
        val arch = when (val a = System.getProperty("os.arch")) { "amd64", "x86_64" -> "x64"; "arm64" -> "aarch64"; else -> a }
        val archive = File(downloadsDir, "java-$major.tar.gz")
        val url = "${serviceUrl.trimEnd('/')}/v3/binary/latest/$major/ga/$os/$arch/jre/hotspot/normal/eclipse"
        try {
            downloader.download(listOf(DownloadTask(url, archive)), onProgress)
        } catch (e: HttpStatusException) {
            // A 404 means the service has no build for this major, OS and architecture.
            if (e.code == 404) throw JavaNotFoundException(major) else throw e
        }
        val home = File(targetDir, "java-$major")
        withContext(Dispatchers.IO) {
            // Removing the old folder first keeps files from an earlier install from mixing with
            // the new ones.
            home.deleteRecursively()
            extractTarGz(archive, home)
            archive.delete()
        }
        // The unpacked runtime must run and report the requested major, or install fails.
        if (probe(home) != major) throw JavaNotFoundException(major)
        return home
    }

    /** Unpacks a .tar.gz into [target] without its top folder, keeping exec bits and symbolic links. */
    fun extractTarGz(archive: File, target: File) = GZIPInputStream(archive.inputStream().buffered()).use { input ->
        val header = ByteArray(512)
        val buffer = ByteArray(64 * 1024)
        var longName: String? = null
        // Stops at a short read or at an all-zero header block, which marks the end of the
        // archive.
        while (input.readNBytes(header, 0, 512) == 512 && header.any { it != 0.toByte() }) {
            fun field(from: Int, length: Int) = String(header, from, length, Charsets.UTF_8).substringBefore('\u0000')
            // Sizes are octal text: "00000001750" is 1000 bytes, and a 1000-byte body is followed
            // by 24 bytes of padding, reaching 1024, a multiple of 512.
            val size = field(124, 12).trim().ifEmpty { "0" }.toLong(8)
            val padding = (512 - size % 512) % 512
            val type = header[156].toInt().toChar()
            // These entries carry a name or metadata for the entry that follows, not a file of
            // their own.
            if (type == 'L' || type == 'x' || type == 'g') {
                val text = String(input.readNBytes(size.toInt()), Charsets.UTF_8)
                input.skipNBytes(padding)
                if (type == 'L') longName = text.trimEnd('\u0000')
                // Each extended-header line reads like "30 path=..."; dropping the text up to the
                // first space leaves the key and its value.
                if (type == 'x') text.lineSequence().map { it.substringAfter(' ') }.firstOrNull { it.startsWith("path=") }?.let { longName = it.removePrefix("path=") }
                continue
            }
            val prefix = field(345, 155).takeIf { field(257, 6) == "ustar" && it.isNotEmpty() }?.let { "$it/" }.orEmpty()
            // Drops everything up to the first slash: jdk-21/bin/java lands at bin/java, and the
            // top folder itself maps to target.
            val out = File(target, (longName ?: prefix + field(0, 100)).substringAfter('/', ""))
            longName = null
            when (type) {
                '5' -> out.mkdirs()
                '2' -> {
                    out.parentFile.mkdirs()
                    Files.createSymbolicLink(out.toPath(), Path.of(field(157, 100)))
                }
                '0', '\u0000' -> {
                    out.parentFile.mkdirs()
                    out.outputStream().use { o ->
                        var left = size
                        // Copies exactly size bytes, so the stream stays aligned on the next
                        // header.
                        while (left > 0) {
                            val n = input.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                            if (n < 0) throw EOFException("Archive ends inside ${out.name}")
                            o.write(buffer, 0, n)
                            left -= n
                        }
                    }
                    // Any execute bit in the octal mode, as in 755, makes the file executable for
                    // all users.
                    if (field(100, 8).trim().toInt(8) and "111".toInt(8) != 0) out.setExecutable(true, false)
                    input.skipNBytes(padding)
                    continue
                }
            }
            // Entries not written out as files have their body, if any, skipped so that the next
            // header is read.
            input.skipNBytes(size + padding)
        }
    }
}
