package dev.dorravo.launcher.instance

import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.download.HashMismatchException
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.serialization.Serializable
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipFile

/** A `.mrpack`'s `modrinth.index.json`: the files to download and what the pack runs on. */
@Serializable
data class MrpackIndex(
    val versionId: String = "",
    val name: String = "Pack",
    val files: List<MrpackFile> = emptyList(),
    val dependencies: Map<String, String> = emptyMap(),
) {
    val mcVersion: String get() = dependencies["minecraft"] ?: error("The pack names no Minecraft version")
    val loader: LoaderType get() = if ("fabric-loader" in dependencies) LoaderType.FABRIC else LoaderType.VANILLA
    val loaderVersion: String? get() = dependencies["fabric-loader"]
    /** The loader the pack needs that the launcher cannot install (Forge, NeoForge, Quilt), if any. */
    val unsupportedLoader: String? get() = dependencies.keys.firstNotNullOfOrNull { UNSUPPORTED_LOADERS[it] }
    val clientFiles: List<MrpackFile> get() = files.filter { it.env?.get("client") != "unsupported" }
}

private val UNSUPPORTED_LOADERS = mapOf("forge" to "Forge", "neoforge" to "NeoForge", "quilt-loader" to "Quilt")

@Serializable
data class MrpackFile(
    val path: String,
    val hashes: Map<String, String> = emptyMap(),
    val env: Map<String, String>? = null,
    val downloads: List<String> = emptyList(),
    val fileSize: Long = 0,
)

/** Installs `.mrpack` files into instance folders and downloads their missing or damaged files again. */
class PackInstaller(private val downloader: Downloader) {
    fun readIndex(file: File): MrpackIndex = ZipFile(file).use { zip ->
        val entry = zip.getEntry(INDEX) ?: error("${file.name} is not a .mrpack: it has no $INDEX")
        LauncherJson.decodeFromString(zip.getInputStream(entry).reader().readText())
    }

    /** Downloads the pack's files into [dir], drops files an earlier version had and this one has not, then lays the overrides over them. */
    suspend fun install(file: File, index: MrpackIndex, dir: File, onProgress: (DownloadProgress) -> Unit) {
        val files = index.clientFiles
        val kept = files.map { it.path }.toSet()
        storedIndex(dir)?.clientFiles?.filter { it.path !in kept }?.forEach { inside(dir, it.path).delete() }
        download(dir, files, onProgress)
        files.filter { inside(dir, it.path).isFile }.forEach { f ->
            val target = inside(dir, f.path)
            val sha512 = f.hashes["sha512"] ?: return@forEach
            val actual = digest(target, "SHA-512")
            if (!actual.equals(sha512, ignoreCase = true)) throw HashMismatchException(target, sha512, actual).also { target.delete() }
        }
        ZipFile(file).use { zip ->
            val entries = zip.entries().toList().filter { !it.isDirectory }
            for (prefix in listOf("overrides/", "client-overrides/")) {
                entries.filter { it.name.startsWith(prefix) }.forEach { e ->
                    val target = inside(dir, e.name.removePrefix(prefix)).apply { parentFile.mkdirs() }
                    zip.getInputStream(e).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        File(dir, STORED_INDEX).writeText(LauncherJson.encodeToString(index))
    }

    /** Downloads again, by hash, every file of the pack installed in [dir] that is missing or damaged. */
    suspend fun verify(dir: File, onProgress: (DownloadProgress) -> Unit) {
        val index = storedIndex(dir) ?: error("${dir.name} was not installed from a pack")
        download(dir, index.clientFiles, onProgress)
    }

    /** Fetches the files not in place by hash; a file the player disabled (renamed to `.disabled`) stays as it is. */
    private suspend fun download(dir: File, files: List<MrpackFile>, onProgress: (DownloadProgress) -> Unit) =
        downloader.download(
            files.filterNot { File(dir, it.path + ".disabled").exists() }
                .map { DownloadTask(it.downloads.first(), inside(dir, it.path), it.hashes["sha1"], it.fileSize) },
            onProgress,
        )

    private fun storedIndex(dir: File): MrpackIndex? =
        File(dir, STORED_INDEX).takeIf { it.isFile }?.let { LauncherJson.decodeFromString<MrpackIndex>(it.readText()) }

    /** [path] under [dir]; a pack may not write outside its instance. */
    private fun inside(dir: File, path: String): File {
        val target = File(dir, path)
        require(target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) { "The pack names a file outside its folder: $path" }
        return target
    }

    private fun digest(file: File, algorithm: String): String =
        MessageDigest.getInstance(algorithm).digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val INDEX = "modrinth.index.json"
        const val STORED_INDEX = ".mrpack-index.json"
    }
}
