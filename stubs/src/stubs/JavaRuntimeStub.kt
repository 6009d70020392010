// Stand-in for the Java runtime download service: a runtime archive made with jlink from the JVM the stand-ins run on.
package stubs

import java.io.File
import java.io.OutputStream
import java.util.spi.ToolProvider
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

/**
 * Answers the runtime service's binary URL on `standIns.javaRuntime` with a `.tar.gz` of a runtime
 * of this JVM's major (built on the first request), and 404 for any other major.
 */
object JavaRuntimeStub {
    private val modules = "java.base,java.management"

    fun install(standIns: StandIns) {
        val major = Runtime.version().feature()
        val archive by lazy { build(standIns.workDir) }
        standIns.javaRuntime.route("GET", "/v3/binary/latest/(\\d+)/ga/[^/]+/[^/]+/jre/hotspot/normal/eclipse") { r ->
            if (r.group(1).toInt() != major) StubReply.error(404, "No binary found for Java ${r.group(1)}")
            else StubReply.bytes(archive.readBytes(), "application/gzip")
        }
    }

    private fun build(workDir: File): File {
        val image = File(workDir, "jre-image")
        val jlink = ToolProvider.findFirst("jlink").orElseThrow()
        val code = jlink.run(System.out, System.err, "--add-modules", modules, "--no-header-files", "--no-man-pages", "--strip-debug", "--output", image.path)
        check(code == 0) { "jlink failed with code $code" }
        val archive = File(workDir, "jre.tar.gz")
        val top = "jdk-${Runtime.version()}-jre"
        object : GZIPOutputStream(archive.outputStream().buffered()) { init { def.setLevel(Deflater.BEST_SPEED) } }.use { out ->
            image.walkTopDown().forEach { f ->
                val name = listOf(top, f.relativeTo(image).invariantSeparatorsPath).filter { it.isNotEmpty() }.joinToString("/")
                if (f.isDirectory) out.entry("$name/", '5', ByteArray(0), "755".toInt(8))
                else out.entry(name, '0', f.readBytes(), if (f.canExecute()) "755".toInt(8) else "644".toInt(8))
            }
            out.write(ByteArray(1024))
        }
        return archive
    }

    /** One tar entry, with a GNU long-name entry before it when the name is too long for the header. */
    private fun OutputStream.entry(name: String, type: Char, data: ByteArray, mode: Int) {
        val nameBytes = name.toByteArray()
        if (nameBytes.size > 100) entry("././@LongLink", 'L', nameBytes + 0, "644".toInt(8))
        val header = ByteArray(512)
        fun put(offset: Int, text: String) = text.toByteArray().copyInto(header, offset)
        nameBytes.copyInto(header, 0, 0, minOf(100, nameBytes.size))
        put(100, "%07o".format(mode))
        put(108, "0000000")
        put(116, "0000000")
        put(124, "%011o".format(data.size))
        put(136, "%011o".format(System.currentTimeMillis() / 1000))
        put(148, "        ")
        header[156] = type.code.toByte()
        put(257, "ustar  ")
        put(148, "%06o".format(header.sumOf { it.toInt() and 0xFF }) + "\u0000")
        write(header)
        write(data)
        write(ByteArray((512 - data.size % 512) % 512))
    }
}
