// Stand-in for the Modrinth API (v2): search, projects, versions, lookup and update by file hash, and file downloads, over stubs/data/modrinth.json with files made at start.
package stubs

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

@Serializable
private class MrData(val projects: List<MrProject>)

/** A project; each of its versions is `[number, date, [game versions]]`, all for the project's loaders. */
@Serializable
private class MrProject(
    val id: String, val slug: String, val title: String, val type: String, val description: String, val categories: List<String>,
    val downloads: Long, val deps: Map<String, List<String>> = emptyMap(), val loaders: List<String>, val versions: List<JsonArray>,
)

/** One version as served, with its generated file. */
private class MrFile(val project: MrProject, v: JsonArray) {
    val number = v[0].jsonPrimitive.content
    val date = v[1].jsonPrimitive.content + "T12:00:00Z"
    val mc = v[2].jsonArray.map { it.jsonPrimitive.content }
    /**
     * Version ids here are the first 8 hex digits of the SHA-1 of `slug@number`, so they stay the
     * same across starts, while Modrinth's own ids are random base62 strings.
     */
    val id = hex("SHA-1", "${project.slug}@$number".toByteArray()).take(8)
    val name = "${project.slug}-$number.${if (project.type == "mod") "jar" else "zip"}"
    val bytes = zip(contents(project, this))
    val sha1 = hex("SHA-1", bytes)
    val sha512 = hex("SHA-512", bytes)
}

private fun hex(algorithm: String, bytes: ByteArray) = MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }

private fun png(seed: String): ByteArray {
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = Color.getHSBColor((seed.hashCode() and 0xffff) / 65535f, 0.6f, 0.85f); fillRect(0, 0, 64, 64); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private fun zip(entries: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { z -> entries.forEach { (name, data) -> z.putNextEntry(ZipEntry(name).apply { time = 0 }); z.write(data); z.closeEntry() } }
}.toByteArray()

private fun jsonList(text: String?) = text?.let { Json.parseToJsonElement(it).jsonArray.map { e -> e.jsonPrimitive.content } }

/** Installs the Modrinth stand-in's routes on [s]'s `modrinth` server. */
fun installModrinthStub(s: StandIns) {
    val data = Json.decodeFromString<MrData>(File(s.dataDir, "modrinth.json").readText())
    val bySlug = data.projects.associateBy { it.slug }
    val base = s.modrinth.baseUrl
    val files = data.projects.flatMap { p -> p.versions.map { MrFile(p, it) } }
    val dir = File(s.workDir, "modrinth").apply { mkdirs() }
    files.forEach { File(dir, it.name).writeBytes(it.bytes) }
    val versionsOf = files.groupBy { it.project.id }.mapValues { (_, l) -> l.sortedByDescending { it.date } }

    fun versionJson(f: MrFile) = buildJsonObject {
        put("id", f.id); put("project_id", f.project.id); put("name", "${f.project.title} ${f.number}")
        // Every version is reported as a release, where Modrinth also serves beta and alpha
        // versions.
        put("version_number", f.number); put("version_type", "release"); put("date_published", f.date)
        putJsonArray("game_versions") { f.mc.forEach { add(it) } }
        putJsonArray("loaders") { f.project.loaders.forEach { add(it) } }
        putJsonArray("files") {
            addJsonObject {
                putJsonObject("hashes") { put("sha1", f.sha1); put("sha512", f.sha512) }
                // File URLs point back at this server rather than at a separate CDN host.
                put("url", "$base/data/${f.project.id}/versions/${f.id}/${f.name}"); put("filename", f.name); put("primary", true); put("size", f.bytes.size)
            }
        }
        // Dependencies always name a project and never a version, so version_id is always null.
        putJsonArray("dependencies") {
            f.project.deps.forEach { (type, slugs) ->
                slugs.forEach { addJsonObject { put("project_id", bySlug.getValue(it).id); put("version_id", JsonNull); put("dependency_type", type) } }
            }
        }
    }

    fun projectJson(p: MrProject, hit: Boolean): JsonObject {
        val vs = versionsOf.getValue(p.id)
        val gameVersions = vs.flatMap { it.mc }.distinct()
        return buildJsonObject {
            put(if (hit) "project_id" else "id", p.id); put("slug", p.slug); put("project_type", p.type); put("title", p.title)
            put("description", p.description); put("downloads", p.downloads); put("icon_url", "$base/icon/${p.id}.png")
            put(if (hit) "date_modified" else "updated", vs.first().date); put(if (hit) "date_created" else "published", vs.last().date)
            putJsonArray("categories") { (if (hit) p.categories + p.loaders else p.categories).forEach { add(it) } }
            putJsonArray(if (hit) "versions" else "game_versions") { gameVersions.forEach { add(it) } }
            if (hit) put("latest_version", vs.first().id) else {
                putJsonArray("loaders") { p.loaders.forEach { add(it) } }
                putJsonArray("versions") { vs.forEach { add(it.id) } }
            }
        }
    }

    fun facetValues(p: MrProject, key: String) = when (key) {
        "project_type" -> listOf(p.type)
        "categories" -> p.categories + p.loaders
        "versions" -> versionsOf.getValue(p.id).flatMap { it.mc }
        else -> emptyList()
    }

    fun project(key: String) = data.projects.firstOrNull { it.id == key || it.slug == key }
    fun byHash(hash: String) = files.firstOrNull { it.sha1 == hash }
    fun matching(f: MrFile, loaders: List<String>?, gameVersions: List<String>?) =
        (loaders == null || f.project.loaders.any { it in loaders }) && (gameVersions == null || f.mc.any { it in gameVersions })

    val server = s.modrinth
    server.route("GET", "/v2/search") { r ->
        val facets = r.query["facets"]?.let { f -> Json.parseToJsonElement(f).jsonArray.map { g -> g.jsonArray.map { it.jsonPrimitive.content } } }.orEmpty()
        val words = r.query["query"].orEmpty().lowercase().split(Regex("\\W+")).filter { it.isNotBlank() }
        // Relevance is a plain substring score, not Modrinth's search engine: each query word adds
        // 3 for a title hit, 2 for a slug hit and 1 for a description or category hit, so a title
        // and slug match on one word scores 5.
        fun score(p: MrProject) = words.sumOf { w ->
            (if (w in p.title.lowercase()) 3 else 0) + (if (w in p.slug) 2 else 0) + (if (w in p.description.lowercase() || p.categories.any { w in it }) 1 else 0)
        }
        val found = data.projects.filter { p ->
            (words.isEmpty() || score(p) > 0) && facets.all { group -> group.any { f -> f.substringAfter(':') in facetValues(p, f.substringBefore(':')) } }
        }
        // Only downloads and updated change the order; any other index, such as Modrinth's newest
        // or follows, falls back to relevance.
        val sorted = when (r.query["index"]) {
            "downloads" -> found.sortedByDescending { it.downloads }
            "updated" -> found.sortedByDescending { versionsOf.getValue(it.id).first().date }
            else -> found.sortedWith(compareByDescending<MrProject> { score(it) }.thenByDescending { it.downloads })
        }
        val offset = r.query["offset"]?.toIntOrNull() ?: 0
        val limit = (r.query["limit"]?.toIntOrNull() ?: 10).coerceIn(0, 100)
        StubReply.json(buildJsonObject {
            put("hits", JsonArray(sorted.drop(offset).take(limit).map { projectJson(it, true) }))
            put("offset", offset); put("limit", limit); put("total_hits", sorted.size)
        }.toString())
    }
    server.route("GET", "/v2/projects") { r ->
        StubReply.json(JsonArray(jsonList(r.query["ids"]).orEmpty().mapNotNull { project(it) }.distinct().map { projectJson(it, false) }).toString())
    }
    server.route("GET", "/v2/project/([^/]+)/version") { r ->
        val p = project(r.group(1)) ?: return@route StubReply.error(404, "project not found")
        val loaders = jsonList(r.query["loaders"])
        val gameVersions = jsonList(r.query["game_versions"])
        StubReply.json(JsonArray(versionsOf.getValue(p.id).filter { matching(it, loaders, gameVersions) }.map { versionJson(it) }).toString())
    }
    server.route("GET", "/v2/version/([^/]+)") { r ->
        files.firstOrNull { it.id == r.group(1) }?.let { StubReply.json(versionJson(it).toString()) } ?: StubReply.error(404, "version not found")
    }
    // Both answer by sha1: the file's own version, or the newest one of its project matching the filters.
    server.route("POST", "/v2/version_files(/update)?") { r ->
        val body = Json.parseToJsonElement(r.body).jsonObject
        val loaders = body["loaders"]?.jsonArray?.map { it.jsonPrimitive.content }
        val gameVersions = body["game_versions"]?.jsonArray?.map { it.jsonPrimitive.content }
        // Hashes are always matched as sha1, and any algorithm field in the body, which Modrinth
        // uses to choose sha1 or sha512, is ignored.
        StubReply.json(buildJsonObject {
            body.getValue("hashes").jsonArray.map { it.jsonPrimitive.content }.forEach { h ->
                val current = byHash(h) ?: return@forEach
                val answer = if (r.group(1).isEmpty()) current else versionsOf.getValue(current.project.id).firstOrNull { matching(it, loaders, gameVersions) }
                answer?.let { put(h, versionJson(it)) }
            }
        }.toString())
    }
    // Category tags come only from the categories used in the data, each with an empty icon and
    // the header categories, unlike Modrinth's fixed tag list with SVG icons and several headers.
    server.route("GET", "/v2/tag/category") {
        StubReply.json(buildJsonArray {
            data.projects.flatMap { p -> p.categories.map { p.type to it } }.distinct().forEach { (type, name) ->
                addJsonObject { put("icon", ""); put("name", name); put("project_type", type); put("header", "categories") }
            }
        }.toString())
    }
    server.route("GET", "/data/([^/]+)/versions/([^/]+)/([^/]+)") { r ->
        files.firstOrNull { it.project.id == r.group(1) && it.id == r.group(2) && it.name == r.group(3) }
            ?.let { StubReply.bytes(it.bytes, "application/java-archive") } ?: StubReply.error(404, "file not found")
    }
    server.route("GET", "/icon/([^/]+)\\.png") { r ->
        project(r.group(1))?.let { StubReply.bytes(png(it.slug), "image/png") } ?: StubReply.error(404, "icon not found")
    }
}

/** The files in [f]'s jar or zip: a mod's `fabric.mod.json` and icon, a pack's `pack.mcmeta` and `pack.png`, a shader. */
private fun contents(p: MrProject, f: MrFile): Map<String, ByteArray> = when (p.type) {
    "mod" -> buildMap {
        if ("fabric" in p.loaders) put("fabric.mod.json", fabricModJson(p, f).toByteArray())
        put("assets/${p.slug}/icon.png", png(p.slug))
    }
    "shader" -> mapOf("shaders/final.fsh" to "#version 150\n// ${p.title} ${f.number}\nvoid main() {}\n".toByteArray())
    else -> buildMap {
        put("pack.mcmeta", buildJsonObject { putJsonObject("pack") { put("pack_format", if ("26.1.2" in f.mc) 80 else 46); put("description", "${p.description} (${f.number})") } }.toString().toByteArray())
        put("pack.png", png(p.slug))
        if (p.type == "datapack") put("data/${p.slug}/function/load.mcfunction", "say ${p.title} ${f.number}\n".toByteArray())
    }
}

private fun fabricModJson(p: MrProject, f: MrFile) = buildJsonObject {
    put("schemaVersion", 1); put("id", p.slug); put("version", f.number); put("name", p.title); put("description", p.description)
    put("icon", "assets/${p.slug}/icon.png")
    mapOf("required" to "depends", "optional" to "recommends", "incompatible" to "breaks").forEach { (type, key) ->
        val slugs = p.deps[type].orEmpty()
        if (type == "required" || slugs.isNotEmpty()) putJsonObject(key) {
            if (type == "required") { put("fabricloader", ">=0.17.0"); putJsonArray("minecraft") { f.mc.forEach { add(it) } } }
            slugs.forEach { put(it, "*") }
        }
    }
}.toString()
