package dev.dorravo.launcher.launch

import dev.dorravo.launcher.config.ServiceUrls
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import java.io.File
import java.io.IOException

@Serializable
data class VersionManifest(val versions: List<ManifestVersion>)

@Serializable
data class ManifestVersion(val id: String, val type: String, val url: String, val sha1: String? = null)

/** A version's files (`versions/<id>/<id>.json`): the game's own, or a loader profile that inherits it. */
@Serializable
data class VersionInfo(
    val id: String,
    val type: String = "release",
    val mainClass: String,
    val arguments: Arguments = Arguments(),
    val libraries: List<Library> = emptyList(),
    val assetIndex: AssetIndexRef? = null,
    val downloads: Map<String, Artifact> = emptyMap(),
    val javaVersion: JavaVersionRef? = null,
) {
    val javaMajor: Int get() = javaVersion?.majorVersion ?: 8
}

@Serializable
data class Arguments(val game: List<JsonElement> = emptyList(), val jvm: List<JsonElement> = emptyList())

/** A library: Mojang's with `downloads.artifact`, or a Maven one (`name` and repository `url`) as loader profiles give. */
@Serializable
data class Library(
    val name: String,
    val downloads: LibraryDownloads? = null,
    val url: String? = null,
    val sha1: String? = null,
    val size: Long = 0,
    val rules: List<Rule> = emptyList(),
) {
    val path: String get() = downloads?.artifact?.path ?: mavenPath(name)
    /** Group, artifact and classifier: one library of each key goes on the classpath. */
    val key: String get() = name.split(':').let { (it.take(2) + it.drop(3)).joinToString(":") }
}

@Serializable
data class LibraryDownloads(val artifact: Artifact? = null)

@Serializable
data class Artifact(val url: String, val sha1: String? = null, val size: Long = 0, val path: String? = null)

@Serializable
data class Rule(val action: String, val os: OsRule? = null, val features: Map<String, Boolean> = emptyMap())

@Serializable
data class OsRule(val name: String? = null, val arch: String? = null)

@Serializable
data class AssetIndexRef(val id: String, val url: String, val sha1: String? = null, val size: Long = 0)

@Serializable
data class JavaVersionRef(val majorVersion: Int)

@Serializable
data class AssetIndex(val objects: Map<String, AssetObject> = emptyMap())

@Serializable
data class AssetObject(val hash: String, val size: Long = 0)

/** `group:artifact:version[:classifier]` as a Maven repository path. */
fun mavenPath(name: String): String {
    val (group, artifact, version) = name.split(':')
    val classifier = name.split(':').getOrNull(3)?.let { "-$it" }.orEmpty()
    return "${group.replace('.', '/')}/$artifact/$version/$artifact-$version$classifier.jar"
}

/** The version files' rules: which libraries and arguments apply on this machine with the given features. */
object Rules {
    val osName: String = System.getProperty("os.name").lowercase().let {
        when {
            it.startsWith("windows") -> "windows"
            it.startsWith("mac") -> "osx"
            else -> "linux"
        }
    }

    /** No rules allow; otherwise the last rule that matches decides, and none matching disallows. */
    fun allowed(rules: List<Rule>, features: Map<String, Boolean> = emptyMap(), os: String = osName): Boolean {
        if (rules.isEmpty()) return true
        return rules.lastOrNull { r ->
            (r.os?.name == null || r.os.name == os) &&
                (r.os?.arch == null || r.os.arch == System.getProperty("os.arch")) &&
                r.features.all { (k, v) -> (features[k] ?: false) == v }
        }?.action == "allow"
    }

    /** Arguments as strings, those whose rules apply, with `${name}` replaced from [vars]. */
    fun arguments(list: List<JsonElement>, vars: Map<String, String>, features: Map<String, Boolean>): List<String> =
        list.flatMap { arg ->
            when (arg) {
                is JsonPrimitive -> listOf(arg.content)
                is JsonObject -> {
                    val rules = arg["rules"]?.let { LauncherJson.decodeFromJsonElement<List<Rule>>(it) }.orEmpty()
                    if (!allowed(rules, features)) emptyList()
                    else when (val value = arg["value"]) {
                        is JsonArray -> value.map { (it as JsonPrimitive).content }
                        is JsonPrimitive -> listOf(value.content)
                        else -> emptyList()
                    }
                }
                else -> emptyList()
            }
        }.map { a -> Regex("\\$\\{([a-zA-Z_]+)}").replace(a) { vars[it.groupValues[1]] ?: it.value } }
}

/** Fetching version files is one at a time, so readiness checks and installs never write the same file together. */
private val fetchLock = Mutex()

/** The game files folder: `versions/`, `libraries/` and `assets/`, filled from the distribution servers. */
class GameFiles(val root: File, private val services: ServiceUrls, private val downloader: Downloader) {
    val librariesDir get() = File(root, "libraries")
    val assetsDir get() = File(root, "assets")

    fun versionDir(id: String) = File(root, "versions/$id")
    fun clientJar(id: String) = File(versionDir(id), "$id.jar")
    fun libraryFile(library: Library) = File(librariesDir, library.path)
    private fun versionFile(id: String) = File(versionDir(id), "$id.json")
    private fun indexFile(id: String) = File(assetsDir, "indexes/$id.json")

    suspend fun manifest(): VersionManifest = Http.getJson(services.versionManifestUrl)

    /** The version files in place, or null. */
    fun read(id: String): VersionInfo? =
        runCatching { LauncherJson.decodeFromString<VersionInfo>(versionFile(id).readText()) }.getOrNull()

    /** The game version's files, fetched from the version list (hash checked) when not yet in place. */
    suspend fun version(id: String): VersionInfo = fetchLock.withLock {
        read(id) ?: run {
            val entry = manifest().versions.firstOrNull { it.id == id } ?: throw IOException("Unknown game version $id")
            downloader.download(listOf(DownloadTask(entry.url, versionFile(id), entry.sha1)))
            read(id) ?: throw IOException("Cannot read the files of game version $id")
        }
    }

    /** A loader profile's files, fetched by [fetch] when not yet in place. */
    suspend fun profile(id: String, fetch: suspend () -> String): VersionInfo = fetchLock.withLock {
        read(id) ?: run {
            versionFile(id).apply { parentFile.mkdirs() }.writeText(fetch())
            read(id) ?: throw IOException("Cannot read the profile $id")
        }
    }

    fun indexTask(v: VersionInfo): List<DownloadTask> = listOfNotNull(v.assetIndex?.let { DownloadTask(it.url, indexFile(it.id), it.sha1, it.size) })

    /** Client, libraries allowed here, and asset objects listed by the index in place. */
    fun tasks(v: VersionInfo): List<DownloadTask> = buildList {
        v.downloads["client"]?.let { add(DownloadTask(it.url, clientJar(v.id), it.sha1, it.size)) }
        v.libraries.filter { Rules.allowed(it.rules) }.forEach { lib ->
            val a = lib.downloads?.artifact
            add(DownloadTask(a?.url ?: "${lib.url.orEmpty().trimEnd('/')}/${lib.path}", libraryFile(lib), a?.sha1 ?: lib.sha1, a?.size ?: lib.size))
        }
        addAll(indexTask(v))
        v.assetIndex?.let { ref ->
            val index = runCatching { LauncherJson.decodeFromString<AssetIndex>(indexFile(ref.id).readText()) }.getOrNull()
            index?.objects?.values?.forEach { o ->
                val path = "${o.hash.take(2)}/${o.hash}"
                add(DownloadTask("${services.assetsUrl.trimEnd('/')}/$path", File(assetsDir, "objects/$path"), o.hash, o.size))
            }
        }
    }

    /** Everything [v] lists is on disk (sizes and hashes are checked when downloading). */
    fun isInstalled(v: VersionInfo): Boolean = tasks(v).all { it.target.isFile }
}
