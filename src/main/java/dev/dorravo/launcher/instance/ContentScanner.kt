/*
 * Builds an instance's content list. It lists each content folder and reads every file's own
 * metadata and SHA-1. It then asks Modrinth for versions by hash, for their projects and for the
 * newest compatible versions, and merges it all into entries with names, updates and dependency
 * links. If the Modrinth lookup fails with an IO or parse error, it is logged and local data is
 * still returned. setContentEnabled toggles a file by adding or removing the .disabled suffix.
 */
package dev.dorravo.launcher.instance

import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.logging.AppLogger
import dev.dorravo.launcher.modrinth.ModrinthClient
import dev.dorravo.launcher.modrinth.ModrinthProject
import dev.dorravo.launcher.modrinth.ModrinthVersionDetail
import dev.dorravo.launcher.modrinth.modrinthLoaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** How far a content scan has got: [step] 0 folders, 1 metadata, 2 dependencies, 3 updates. */
data class ContentScanProgress(val step: Int, val fraction: Float)

private const val DISABLED = ".disabled"
/**
 * Dependencies with these ids are left out of dependency links.
 */
private val platformIds = setOf("minecraft", "fabricloader", "java")
private val lenientJson = Json { isLenient = true }

/** Reads [file]'s own metadata into an entry of [folder]'s kind (OTHER when the file does not fit it). */
internal fun readContentFile(dir: File, folder: ModLoader, file: File): ContentEntry {
    val enabled = !file.name.endsWith(DISABLED)
    val base = file.name.removeSuffix(DISABLED)
    // Mods must be .jar files. The other kinds may be folders or .zip files. So
    // "pack.zip.disabled" in shaderpacks fits as SHADERS, while "notes.txt" becomes OTHER.
    val fits = if (folder == ModLoader.MODS) base.endsWith(".jar") else file.isDirectory || base.endsWith(".zip")
    val kind = if (fits) folder else ModLoader.OTHER
    val entry = ContentEntry(
        name = base.substringBeforeLast('.').takeIf { file.isFile && it.isNotEmpty() } ?: base,
        path = file.relativeTo(dir).invariantSeparatorsPath,
        category = kind,
        enabled = enabled,
        sha1 = if (file.isFile) Downloader.sha1(file) else null,
    )
    // Only mods, resource packs and data packs have metadata read. Shaders and OTHER entries keep
    // just name, path, state and hash.
    if (kind != ModLoader.MODS && kind != ModLoader.RESOURCE_PACKS && kind != ModLoader.DATAPACKS) return entry
    // A broken archive or bad JSON is logged and the bare entry is kept, so one unreadable file
    // does not fail the whole scan.
    return runCatching {
        if (file.isDirectory) readMetadata(entry) { File(file, it).takeIf(File::isFile)?.readBytes() }
        else ZipFile(file).use { zip -> readMetadata(entry) { name -> zip.getEntry(name)?.let { e -> zip.getInputStream(e).use { it.readBytes() } } } }
    }.onFailure { AppLogger.warn("Cannot read ${file.name}", it) }.getOrNull() ?: entry
}

private fun readMetadata(entry: ContentEntry, read: (String) -> ByteArray?): ContentEntry {
    if (entry.category != ModLoader.MODS) {
        // A pack with no pack.mcmeta, or with no pack object inside it, is returned unchanged.
        val pack = read("pack.mcmeta")?.let { lenientJson.parseToJsonElement(it.decodeToString()).jsonObject["pack"] as? JsonObject } ?: return entry
        return entry.copy(description = pack["description"]?.let(::plainText), icon = read("pack.png"))
    }
    val mod = lenientJson.parseToJsonElement(read("fabric.mod.json")?.decodeToString() ?: return entry).jsonObject
    fun text(key: String) = (mod[key] as? JsonPrimitive)?.content
    // For an icon map keyed by size, the largest numeric key wins. Keys that are not numbers count
    // as 0.
    val icon = when (val i = mod["icon"]) {
        is JsonPrimitive -> i.content
        is JsonObject -> i.entries.maxByOrNull { it.key.toIntOrNull() ?: 0 }?.value?.jsonPrimitive?.content
        else -> null
    }
    // Each key under depends, recommends and breaks becomes a link whose title is the mod id, with
    // no project yet. resolve fills the project in later.
    val deps = listOf("depends" to DependencyKind.REQUIRED, "recommends" to DependencyKind.OPTIONAL, "breaks" to DependencyKind.CONFLICT)
        .flatMap { (key, kind) -> (mod[key] as? JsonObject)?.keys.orEmpty().filter { it !in platformIds }.map { ModDependencyLink(kind, null, it) } }
    return entry.copy(
        name = text("name") ?: entry.name,
        version = text("version"),
        description = text("description"),
        modId = text("id"),
        icon = icon?.removePrefix("/")?.let(read),
        dependencies = deps,
    )
}

/** The text of a pack description: a string, or a text component or a list of them. */
private fun plainText(e: JsonElement): String = when (e) {
    is JsonPrimitive -> e.content
    is JsonArray -> e.joinToString("") { plainText(it) }
    is JsonObject -> (e["text"]?.let(::plainText) ?: "") + ((e["extra"] as? JsonArray)?.let(::plainText) ?: "")
}

/**
 * known and latest are keyed by file SHA-1. projects is keyed by both project id and slug.
 */
private class ModrinthFacts(
    val known: Map<String, ModrinthVersionDetail>,
    val latest: Map<String, ModrinthVersionDetail>,
    val projects: Map<String, ModrinthProject>,
)

/** Scans an instance's content folders, then looks its files up on Modrinth by hash. */
class ContentScanner(private val client: ModrinthClient) {
    suspend fun scan(instance: LauncherInstance, dir: File, onProgress: (ContentScanProgress) -> Unit): ContentUpdateResult = withContext(Dispatchers.IO) {
        onProgress(ContentScanProgress(0, 0f))
        // Hidden files and leftover .part files are skipped. Each folder's files are sorted, so
        // the entries are read in a stable order.
        val files = ModLoader.entries.filter { it != ModLoader.OTHER }.flatMap { folder ->
            File(dir, folder.folder).listFiles().orEmpty().filter { !it.name.startsWith(".") && !it.name.endsWith(".part") }.sorted().map { folder to it }
        }
        // Metadata reading covers fractions 0.1 to 0.6. With 4 files, the third file reports 0.1 +
        // 0.5·2/4 = 0.35.
        val local = files.mapIndexed { i, (folder, file) ->
            onProgress(ContentScanProgress(1, 0.1f + 0.5f * i / files.size))
            readContentFile(dir, folder, file)
        }
        val facts = try {
            lookUp(instance, local, onProgress)
        } catch (e: Exception) {
            // Only network and parse failures fall back to empty facts. Anything else,
            // cancellation included, propagates.
            if (e !is IOException && e !is SerializationException) throw e
            AppLogger.warn("Modrinth lookup failed", e)
            ModrinthFacts(emptyMap(), emptyMap(), emptyMap())
        }
        onProgress(ContentScanProgress(3, 1f))
        ContentUpdateResult(instance.id, resolve(local, facts).sortedBy { it.name.lowercase() })
    }

    private suspend fun lookUp(instance: LauncherInstance, local: List<ContentEntry>, onProgress: (ContentScanProgress) -> Unit): ModrinthFacts {
        val hashes = local.mapNotNull { it.sha1 }
        onProgress(ContentScanProgress(2, 0.65f))
        val known = client.versionsByHash(hashes)
        val installedMods = local.mapNotNull { it.modId }.toSet()
        // The projects fetched are those of every known version and of its dependencies. Fabric
        // dependency ids that no installed mod provides are added too, tried as project ids or
        // slugs.
        val ids = known.values.flatMap { v -> v.dependencies.mapNotNull { it.project_id } + v.project_id } +
            local.flatMap { e -> e.dependencies.map { it.title }.filter { it !in installedMods } }
        val projects = client.projects(ids.distinct()).flatMap { p -> listOfNotNull(p.id to p, p.slug?.let { it to p }) }.toMap()
        onProgress(ContentScanProgress(3, 0.85f))
        // Latest versions are limited to the instance's loaders and its one game version.
        val latest = client.latestByHash(hashes, modrinthLoaders(instance), listOf(instance.mcVersion))
        return ModrinthFacts(known, latest, projects)
    }

    /** Adds each entry's Modrinth project, update, and dependency links with their installed entries. */
    private fun resolve(local: List<ContentEntry>, facts: ModrinthFacts): List<ContentEntry> {
        val withProjects = local.map { e ->
            val v = facts.known[e.sha1] ?: return@map e
            val p = facts.projects[v.project_id]
            // A file without its own name (a pack, a shader) takes its project's title.
            e.copy(name = p?.title?.takeIf { e.modId == null } ?: e.name, projectId = v.project_id, installedVersionId = v.id, iconUrl = p?.icon_url, pageUrl = p?.pageUrl)
        }
        val byModId = withProjects.filter { it.modId != null }.associateBy { it.modId }
        val byProject = withProjects.filter { it.projectId != null }.associateBy { it.projectId }
        return withProjects.map { e ->
            val own = e.dependencies.map { d ->
                val installed = byModId[d.title]
                val p = facts.projects[installed?.projectId ?: d.title]
                ModDependencyLink(d.kind, p?.id, installed?.name ?: p?.title ?: d.title, installed?.path, p?.pageUrl)
            }
            val version = facts.known[e.sha1]
            val fromModrinth = version?.dependencies.orEmpty().mapNotNull { d ->
                val kind = when (d.dependency_type) {
                    "required" -> DependencyKind.REQUIRED
                    "optional" -> DependencyKind.OPTIONAL
                    "incompatible" -> DependencyKind.CONFLICT
                    else -> return@mapNotNull null
                }
                // A Modrinth dependency is dropped if its project is already linked from
                // fabric.mod.json, so it is not listed twice. Unknown dependency types and missing
                // project ids are also dropped.
                val id = d.project_id?.takeIf { id -> own.none { it.projectId == id } } ?: return@mapNotNull null
                val installed = byProject[id]
                val p = facts.projects[id]
                ModDependencyLink(kind, id, installed?.name ?: p?.title ?: id, installed?.path, p?.pageUrl)
            }
            // An update is offered only for a file Modrinth knows, when the latest version is a
            // different one and was published later. Publish dates compare as strings, so a latest
            // version with no date is never offered.
            val update = facts.latest[e.sha1]?.takeIf { u -> version != null && u.id != version.id && u.date_published.orEmpty() > version.date_published.orEmpty() }
            e.copy(dependencies = own + fromModrinth, updateVersionId = update?.id, updateVersionNumber = update?.version_number)
        }
    }
}

/** Renames the file at [path] in [dir] to enable or disable it; false when there is nothing to change. */
fun setContentEnabled(dir: File, path: String, enabled: Boolean): Boolean {
    val file = File(dir, path)
    // Returns false when the file is missing or already in the wanted state, such as enabling a
    // file that has no .disabled suffix.
    if (!file.exists() || file.name.endsWith(DISABLED) != enabled) return false
    val target = File(file.parentFile, if (enabled) file.name.removeSuffix(DISABLED) else file.name + DISABLED)
    // A failed rename throws, so false always means no change was needed.
    if (!file.renameTo(target)) throw IOException("Cannot rename ${file.name} to ${target.name}")
    return true
}
