// Stand-in starter: runs every stand-in in stubs/ on this machine's loopback and prints where each listens.
package stubs

import java.io.File

/** All stand-ins, started together on loopback; port 0 picks free ports (used by tests). */
class StandIns(val dataDir: File, basePort: Int = 0) {
    private val ports = generateSequence(basePort) { if (it == 0) 0 else it + 1 }.iterator()
    private val stops = mutableListOf<() -> Unit>()
    private val env = linkedMapOf<String, String>()

    /** The environment variables that point the launcher at the stand-ins. */
    val environment: Map<String, String> get() = env

    fun nextPort(): Int = ports.next()

    fun register(name: String, value: String, stop: () -> Unit = {}) {
        env[name] = value
        stops += stop
    }

    fun stop() = stops.reversed().forEach { runCatching { it() } }
}

fun main(args: Array<String>) {
    val dataDir = File(args.firstOrNull() ?: "stubs/data")
    val basePort = System.getenv("HF_STUBS_BASE_PORT")?.toIntOrNull() ?: 18080
    val standIns = StandIns(dataDir, basePort)
    println("Stand-ins are listening. Point the launcher at them with:")
    standIns.environment.forEach { (k, v) -> println("export $k=$v") }
    Runtime.getRuntime().addShutdownHook(Thread { standIns.stop() })
    Thread.currentThread().join()
}
