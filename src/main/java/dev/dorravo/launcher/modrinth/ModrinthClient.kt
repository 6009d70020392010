package dev.dorravo.launcher.modrinth

import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.instance.ContentEntry
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.net.URLEncoder

@Serializable
private class HashQuery(val hashes: List<String>, val algorithm: String = "sha1", val loaders: List<String>? = null, val game_versions: List<String>? = null)

/** The Modrinth v2 API at [baseUrl]. */
class ModrinthClient(baseUrl: String) {
    private val base = baseUrl.trimEnd('/')

    private fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)
    private fun encList(values: Collection<String>) = enc(Json.encodeToString(values.toList()))

    suspend fun search(query: String, facets: List<List<String>>, index: String, offset: Int, limit: Int): ModrinthSearchResult =
        Http.getJson("$base/search?query=${enc(query)}&facets=${enc(Json.encodeToString(facets))}&index=$index&offset=$offset&limit=$limit")

    suspend fun projects(ids: Collection<String>): List<ModrinthProject> =
        if (ids.isEmpty()) emptyList() else Http.getJson("$base/projects?ids=${encList(ids)}")

    /** The project's versions for these loaders and game versions, newest first. */
    suspend fun versions(projectId: String, loaders: List<String>, gameVersions: List<String>): List<ModrinthVersionDetail> =
        Http.getJson("$base/project/${enc(projectId)}/version?loaders=${encList(loaders)}&game_versions=${encList(gameVersions)}")

    suspend fun version(id: String): ModrinthVersionDetail = Http.getJson("$base/version/${enc(id)}")

    /** The versions whose files have these sha1 hashes, by hash. */
    suspend fun versionsByHash(hashes: List<String>): Map<String, ModrinthVersionDetail> =
        if (hashes.isEmpty()) emptyMap() else LauncherJson.decodeFromString(Http.postJson("$base/version_files", LauncherJson.encodeToString(HashQuery(hashes))))

    /** The newest version of each hash's project for these loaders and game versions, by hash. */
    suspend fun latestByHash(hashes: List<String>, loaders: List<String>, gameVersions: List<String>): Map<String, ModrinthVersionDetail> =
        if (hashes.isEmpty()) emptyMap()
        else LauncherJson.decodeFromString(Http.postJson("$base/version_files/update", LauncherJson.encodeToString(HashQuery(hashes, loaders = loaders, game_versions = gameVersions))))

    suspend fun categories(): List<ModrinthCategory> = Http.getJson("$base/tag/category")
}

/** The loaders whose files [instance] can use: its own for mods, and those of packs and shaders. */
fun modrinthLoaders(instance: LauncherInstance) = listOf(instance.loader.id, "minecraft", "iris", "optifine", "datapack").distinct()

/** Search facets for [kind] on [instance]'s game version (and loader, for mods), within [category]. */
fun browseFacets(instance: LauncherInstance, kind: ModLoader, category: String?) = listOfNotNull(
    listOf("project_type:${kind.projectType}"),
    listOf("versions:${instance.mcVersion}"),
    if (kind == ModLoader.MODS) listOf("categories:${instance.loader.id}") else null,
    category?.let { listOf("categories:$it") },
)

/**
 * Downloads [versionId]'s primary file into [kind]'s folder of [dir]. An [old] entry is replaced:
 * the new file goes where it was and keeps it disabled when it was.
 */
suspend fun installModrinthVersion(
    client: ModrinthClient,
    downloader: Downloader,
    dir: File,
    versionId: String,
    kind: ModLoader,
    old: ContentEntry?,
    onProgress: (DownloadProgress) -> Unit,
) {
    val version = client.version(versionId)
    val file = version.files.firstOrNull { it.primary } ?: version.files.firstOrNull() ?: throw IOException("Version $versionId has no file")
    val folder = old?.let { File(dir, it.path).parentFile } ?: File(dir, kind.folder)
    val target = File(folder, File(file.filename).name + if (old?.enabled == false) ".disabled" else "")
    downloader.download(listOf(DownloadTask(file.url, target, file.hashes["sha1"], file.size)), onProgress)
    old?.let { File(dir, it.path) }?.takeIf { it != target }?.delete()
}
