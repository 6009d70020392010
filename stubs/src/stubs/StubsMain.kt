// Stand-in starter: runs every stand-in in stubs/ on this machine's loopback and prints where each listens.
package stubs

import java.io.File
import java.nio.file.Files

/**
 * All stand-ins, on loopback: the website, the game's distribution servers, the Java runtime
 * service, Modrinth and the game server. With [basePort] 0 every server takes a free port (tests).
 */
class StandIns(val dataDir: File, private val basePort: Int = 0) {
    private fun port(offset: Int) = if (basePort == 0) 0 else basePort + offset
    val website = StubHttp(port(0))
    val distribution = StubHttp(port(1))
    val javaRuntime = StubHttp(port(2))
    val modrinth = StubHttp(port(3))
    val gameServerPort = port(4)
    /** Files the stand-ins build at start (jars, archives, packs). */
    val workDir: File = Files.createTempDirectory("hf-stand-ins").toFile()
    private val stops = mutableListOf<() -> Unit>()
    private val env = linkedMapOf<String, String>()

    /** The environment variables that point the launcher at the stand-ins. */
    val environment: Map<String, String> get() = env

    fun onStop(stop: () -> Unit) {
        stops += stop
    }

    fun setEnv(name: String, value: String) {
        env[name] = value
    }

    fun start(): StandIns {
        listOf(website, distribution, javaRuntime, modrinth).forEach { it.start(); onStop(it::stop) }
        setEnv("HF_WEBSITE_URL", website.baseUrl)
        setEnv("HF_VERSION_MANIFEST_URL", "${distribution.baseUrl}/mc/game/version_manifest_v2.json")
        setEnv("HF_ASSETS_URL", "${distribution.baseUrl}/assets")
        setEnv("HF_FABRIC_META_URL", "${distribution.baseUrl}/fabric")
        setEnv("HF_JAVA_RUNTIME_URL", javaRuntime.baseUrl)
        setEnv("HF_MODRINTH_API_URL", "${modrinth.baseUrl}/v2")
        // Each stand-in adds its routes and files here, in the order they depend on each other.
        WebsiteStub(dataDir).install(website)
        AvatarStub.install(this)
        GameClientStub.install(this)
        DistributionStub.install(this)
        JavaRuntimeStub.install(this)
        GameServerStub.install(this)
        installModrinthStub(this)
        CatalogStub(this).install()
        return this
    }

    fun stop() {
        stops.reversed().forEach { runCatching { it() } }
        workDir.deleteRecursively()
    }
}

fun main(args: Array<String>) {
    val dataDir = File(args.firstOrNull() ?: "stubs/data")
    val basePort = System.getenv("HF_STUBS_BASE_PORT")?.toIntOrNull() ?: 18080
    val standIns = StandIns(dataDir, basePort).start()
    println("Stand-ins are listening. Point the launcher at them with:")
    standIns.environment.forEach { (k, v) -> println("export $k=$v") }
    Runtime.getRuntime().addShutdownHook(Thread { standIns.stop() })
    Thread.currentThread().join()
}
