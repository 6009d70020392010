// Stand-in for the game's distribution servers: version list, version files, client, libraries, assets and Fabric metadata.
package stubs

import java.io.File
import java.security.MessageDigest
import kotlin.random.Random

/**
 * Serves the shared game data on `standIns.distribution`: every version's client is the stand-in
 * game, its one library the Kotlin stdlib the game needs, its assets a few generated files, and
 * its Java major that of the JVM the stand-ins run on.
 */
object DistributionStub {
    private val versions = listOf("26w14a" to "snapshot", "26.1.2" to "release", "1.21.4" to "release")
    private val loaders = listOf("0.17.3-beta.1" to false, "0.17.2" to true)

    private fun sha1(data: ByteArray) = MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02x".format(it) }
    private fun q(s: String) = StubReply.quote(s)
    private fun artifact(url: String, data: ByteArray, path: String? = null) =
        "{\"url\":${q(url)},\"sha1\":\"${sha1(data)}\",\"size\":${data.size}${path?.let { ",\"path\":${q(it)}" }.orEmpty()}}"

    fun install(standIns: StandIns) {
        val http = standIns.distribution
        val base = http.baseUrl
        val major = Runtime.version().feature()
        val client = File(standIns.workDir, "client.jar").readBytes()
        val loaderJar = File(standIns.workDir, "fabric-loader.jar").readBytes()
        val stdlibVersion = KotlinVersion.CURRENT.toString()
        val stdlibPath = "org/jetbrains/kotlin/kotlin-stdlib/$stdlibVersion/kotlin-stdlib-$stdlibVersion.jar"
        val stdlib = File(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI()).readBytes()
        val blobs = (1..4).map { Random(it).nextBytes(16_000 * it) }.associateBy(::sha1)
        val index = blobs.entries.withIndex().joinToString(",", "{\"objects\":{", "}}") { (i, e) ->
            "\"minecraft/sounds/stand-in-${i + 1}.ogg\":{\"hash\":\"${e.key}\",\"size\":${e.value.size}}"
        }.toByteArray()
        val versionJsons = versions.associate { (id, type) ->
            val json = """{"id":${q(id)},"type":"$type","mainClass":"stubs.StandInGame",
"arguments":{"game":["--username","${'$'}{auth_player_name}","--version","${'$'}{version_name}","--gameDir","${'$'}{game_directory}",
"--assetsDir","${'$'}{assets_root}","--assetIndex","${'$'}{assets_index_name}","--uuid","${'$'}{auth_uuid}","--accessToken","${'$'}{auth_access_token}",
"--userType","${'$'}{user_type}","--versionType","${'$'}{version_type}",
{"rules":[{"action":"allow","features":{"is_demo_user":true}}],"value":"--demo"},
{"rules":[{"action":"allow","features":{"is_quick_play_multiplayer":true}}],"value":["--quickPlayMultiplayer","${'$'}{quickPlayMultiplayer}"]}],
"jvm":[{"rules":[{"action":"allow","os":{"name":"osx"}}],"value":["-XstartOnFirstThread"]},"-Djava.library.path=${'$'}{natives_directory}",
"-Dminecraft.launcher.brand=${'$'}{launcher_name}","-cp","${'$'}{classpath}"]},
"assetIndex":{"id":${q(id)},"sha1":"${sha1(index)}","size":${index.size},"url":"$base/indexes/$id.json"},"assets":${q(id)},
"downloads":{"client":${artifact("$base/versions/$id/client.jar", client)}},
"javaVersion":{"component":"java-runtime","majorVersion":$major},
"libraries":[{"name":"org.jetbrains.kotlin:kotlin-stdlib:$stdlibVersion","downloads":{"artifact":${artifact("$base/libraries/$stdlibPath", stdlib, stdlibPath)}}},
{"name":"org.lwjgl:lwjgl:3.3.3:natives-windows","downloads":{"artifact":{"url":"$base/libraries/missing.jar","sha1":"${sha1(ByteArray(1))}","size":1,
"path":"org/lwjgl/lwjgl/3.3.3/lwjgl-3.3.3-natives-windows.jar"}},"rules":[{"action":"allow","os":{"name":"windows"}}]}]}"""
            id to json.toByteArray()
        }
        // Each manifest entry carries only id, type, url and sha1. The real
        // version_manifest_v2.json also gives time, releaseTime and complianceLevel for every
        // version.
        val manifest = versions.joinToString(",", "{\"latest\":{\"release\":\"26.1.2\",\"snapshot\":\"26w14a\"},\"versions\":[", "]}") { (id, type) ->
            "{\"id\":${q(id)},\"type\":\"$type\",\"url\":\"$base/versions/$id.json\",\"sha1\":\"${sha1(versionJsons.getValue(id))}\"}"
        }
        http.route("GET", "/mc/game/version_manifest_v2.json") { StubReply.json(manifest) }
        http.route("GET", "/versions/([^/]+)\\.json") { r -> versionJsons[r.group(1)]?.let { StubReply(200, it) } ?: StubReply.error(404, "no such version") }
        http.route("GET", "/versions/([^/]+)/client\\.jar") { r -> if (r.group(1) in versionJsons) StubReply.bytes(client) else StubReply.error(404, "no such version") }
        // Only the Kotlin stdlib is served. Any other path gets 404, including the Windows-only
        // natives entry that every version JSON lists, while the real library server serves each
        // listed artifact.
        http.route("GET", "/libraries/(.+)") { r -> if (r.group(1) == stdlibPath) StubReply.bytes(stdlib) else StubReply.error(404, "no such library") }
        http.route("GET", "/indexes/([^/]+)\\.json") { r -> if (r.group(1) in versionJsons) StubReply(200, index) else StubReply.error(404, "no such index") }
        http.route("GET", "/assets/[0-9a-f]{2}/([0-9a-f]{40})") { r -> blobs[r.group(1)]?.let { StubReply.bytes(it) } ?: StubReply.error(404, "no such object") }
        http.route("GET", "/fabric/v2/versions/loader/([^/]+)") { r ->
            val list = if (r.group(1) in versionJsons) loaders.joinToString(",") { (v, stable) ->
                "{\"loader\":{\"separator\":\".\",\"maven\":\"net.fabricmc:fabric-loader:$v\",\"version\":\"$v\",\"stable\":$stable}," +
                    "\"intermediary\":{\"maven\":\"net.fabricmc:intermediary:${r.group(1)}\",\"version\":${q(r.group(1))},\"stable\":true}}"
            } else ""
            StubReply.json("[$list]")
        }
        http.route("GET", "/fabric/v2/versions/loader/([^/]+)/([^/]+)/profile/json") { r ->
            val (mc, loader) = r.group(1) to r.group(2)
            if (mc !in versionJsons || loaders.none { it.first == loader }) StubReply.error(404, "no such loader") else StubReply.json(
                "{\"id\":\"fabric-loader-$loader-$mc\",\"inheritsFrom\":${q(mc)},\"type\":\"release\",\"mainClass\":\"stubs.StandInLoader\"," +
                    "\"arguments\":{\"game\":[],\"jvm\":[\"-DFabricMcEmu= net.minecraft.client.main.Main \"]}," +
                    "\"libraries\":[{\"name\":\"net.fabricmc:fabric-loader:$loader\",\"url\":\"$base/fabric/maven/\",\"sha1\":\"${sha1(loaderJar)}\",\"size\":${loaderJar.size}}]}"
            )
        }
        http.route("GET", "/fabric/maven/net/fabricmc/fabric-loader/([^/]+)/fabric-loader-([^/]+)\\.jar") { r ->
            if (loaders.any { it.first == r.group(1) }) StubReply.bytes(loaderJar) else StubReply.error(404, "no such loader")
        }
    }
}
