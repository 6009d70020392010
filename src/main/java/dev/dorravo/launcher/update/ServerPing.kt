package dev.dorravo.launcher.update

import dev.dorravo.launcher.util.LauncherJson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** The game's server list ping: handshake and status request over TCP. */
object ServerPing {
    /** The server's players and description; offline when it cannot be reached or answers wrongly. */
    suspend fun ping(host: String, port: Int, timeoutMs: Int = 5_000): ServerStatus = withContext(Dispatchers.IO) {
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), timeoutMs)
                socket.soTimeout = timeoutMs
                val out = DataOutputStream(socket.getOutputStream().buffered())
                val input = DataInputStream(socket.getInputStream().buffered())
                out.packet {
                    writeVarInt(0)
                    writeVarInt(-1)
                    writeString(host)
                    writeShort(port)
                    writeVarInt(1)
                }
                out.packet { writeVarInt(0) }
                input.readVarInt()
                if (input.readVarInt() != 0) throw IOException("Unexpected status answer")
                val json = String(input.readNBytes(input.readVarInt()), Charsets.UTF_8)
                val root = LauncherJson.parseToJsonElement(json).jsonObject
                val players = root["players"]?.jsonObject
                ServerStatus(
                    online = true,
                    playersOnline = players?.get("online")?.jsonPrimitive?.int ?: 0,
                    playersMax = players?.get("max")?.jsonPrimitive?.int ?: 0,
                    description = plainText(root["description"]).replace(Regex("§."), "").trim(),
                    checked = true,
                )
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            ServerStatus(checked = true)
        }
    }

    /** A chat component (text, extra parts) or plain string as text. */
    private fun plainText(e: JsonElement?): String = when (e) {
        is JsonPrimitive -> e.content
        is JsonArray -> e.joinToString("") { plainText(it) }
        is JsonObject -> plainText(e["text"]) + plainText(e["extra"])
        else -> ""
    }

    private fun DataOutputStream.packet(body: DataOutputStream.() -> Unit) {
        val bytes = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
        writeVarInt(bytes.size)
        write(bytes)
        flush()
    }

    private fun DataOutputStream.writeVarInt(value: Int) {
        var v = value
        while (v and 0x7F.inv() != 0) {
            writeByte(v and 0x7F or 0x80)
            v = v ushr 7
        }
        writeByte(v)
    }

    private fun DataOutputStream.writeString(s: String) {
        val bytes = s.toByteArray()
        writeVarInt(bytes.size)
        write(bytes)
    }

    private fun DataInputStream.readVarInt(): Int {
        var result = 0
        for (shift in 0 until 35 step 7) {
            val b = readUnsignedByte()
            result = result or ((b and 0x7F) shl shift)
            if (b and 0x80 == 0) return result
        }
        throw IOException("VarInt too long")
    }
}
