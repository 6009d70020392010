// Stand-in for the server website's pack catalog and launcher update: .mrpack packs built at start from the Modrinth stand-in's files, a publish call for a newer pack version, and a newer launcher build.
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The website's packs, each a `.mrpack` whose mods are the Modrinth stand-in's files; `POST /stub/packs/{id}/publish` makes a newer version. */
class CatalogStub(private val standIns: StandIns) {
    private class Pack(val id: String, val name: String, val description: String, val mods: List<JsonObject>) {
        var version = "1.0.0"
        var sha1 = ""
    }

    private val dir = File(standIns.workDir, "website").apply { mkdirs() }
    private val site = standIns.website
    private lateinit var packs: List<Pack>

    fun install() {
        packs = listOf(
            Pack("hf-survival", "Horizon Frontier Survival", "The server's main pack", modrinthFiles(listOf("embercore", "trailmaps", "skycompass", "swiftchunks"))),
            Pack("hf-lite", "Horizon Frontier Lite", "A lighter pack for weaker machines", modrinthFiles(listOf("swiftchunks"))),
        )
        packs.forEach(::build)
        val launcher = zip("horizon-frontier-launcher-$LAUNCHER_VERSION.jar", mapOf("README.txt" to "Horizon Frontier Launcher $LAUNCHER_VERSION (stand-in build)\n"))
        site.route("GET", "/api/launcher/packs") { _ -> StubReply.json(synchronized(this) { JsonArray(packs.map(::entry)) }.toString()) }
        site.route("POST", "/stub/packs/([\\w-]+)/publish") { req ->
            val pack = packs.firstOrNull { it.id == req.group(1) } ?: return@route StubReply.error(404, "Unknown pack")
            synchronized(this) {
                pack.version = pack.version.substringBeforeLast('.') + "." + (pack.version.substringAfterLast('.').toInt() + 1)
                build(pack)
                StubReply.json(entry(pack).toString())
            }
        }
        site.route("GET", "/api/launcher/update") { _ ->
            StubReply.json(buildJsonObject { put("version", LAUNCHER_VERSION); put("url", url(launcher)); put("sha1", sha1(launcher)) }.toString())
        }
        site.route("GET", "/files/([\\w.-]+)") { req ->
            File(dir, req.group(1)).takeIf { it.isFile }?.let { StubReply.bytes(it.readBytes()) } ?: StubReply.error(404, "No such file")
        }
    }

    /** The newest file of each mod for the packs' game version and Fabric, asked for over the Modrinth stand-in's v2 API. */
    private fun modrinthFiles(slugs: List<String>): List<JsonObject> = slugs.map { slug ->
        val query = "loaders=${enc("[\"fabric\"]")}&game_versions=${enc("[\"$MC\"]")}"
        val files = get("${standIns.modrinth.baseUrl}/v2/project/$slug/version?$query").jsonArray.first().jsonObject["files"]!!.jsonArray.map { it.jsonObject }
        files.firstOrNull { it["primary"]?.jsonPrimitive?.boolean == true } ?: files.first()
    }

    private fun build(pack: Pack) {
        val index = buildJsonObject {
            put("formatVersion", 1)
            put("game", "minecraft")
            put("versionId", pack.version)
            put("name", pack.name)
            put("summary", pack.description)
            putJsonArray("files") {
                pack.mods.forEach { f ->
                    addJsonObject {
                        put("path", "mods/" + f["filename"]!!.jsonPrimitive.content)
                        put("hashes", f["hashes"]!!)
                        putJsonObject("env") { put("client", "required"); put("server", "required") }
                        putJsonArray("downloads") { add(f["url"]!!.jsonPrimitive.content) }
                        put("fileSize", f["size"]!!)
                    }
                }
            }
            putJsonObject("dependencies") { put("minecraft", MC); put("fabric-loader", FABRIC) }
        }
        val file = zip("${pack.id}-${pack.version}.mrpack", mapOf(
            "modrinth.index.json" to index.toString(),
            "overrides/config/${pack.id}.properties" to "pack=${pack.id}\nversion=${pack.version}\n",
            "client-overrides/config/${pack.id}-client.properties" to "showPackVersion=true\n",
        ))
        pack.sha1 = sha1(file)
    }

    private fun entry(pack: Pack) = buildJsonObject {
        put("id", pack.id)
        put("name", pack.name)
        put("version", pack.version)
        put("url", url(File(dir, "${pack.id}-${pack.version}.mrpack")))
        put("sha1", pack.sha1)
        put("mcVersion", MC)
        put("description", pack.description)
    }

    private fun zip(name: String, entries: Map<String, String>): File {
        val file = File(dir, name)
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return file
    }

    private fun url(file: File) = "${site.baseUrl}/files/${file.name}"
    private fun get(url: String): JsonElement = Json.parseToJsonElement(URI(url).toURL().readText())
    private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8)
    private fun sha1(file: File) = MessageDigest.getInstance("SHA-1").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val MC = "26.1.2"
        const val FABRIC = "0.17.2"
        const val LAUNCHER_VERSION = "2.2.0"
    }
}
