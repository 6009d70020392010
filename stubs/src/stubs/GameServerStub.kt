// Stand-in for the game server's status: answers the server list ping with its own player counts and a description.
package stubs

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Listens on `standIns.gameServerPort` (a free one when 0) and sets `HF_GAME_SERVER` to it. */
object GameServerStub {
    /**
     * These counts and this description are fixed, unlike a real server, which reports its current
     * players, its player limit and its configured message of the day.
     */
    const val PLAYERS_ONLINE = 7
    const val PLAYERS_MAX = 100
    const val DESCRIPTION = "Horizon Frontier stand-in server"

    fun install(standIns: StandIns) {
        val server = ServerSocket(standIns.gameServerPort, 50, InetAddress.getLoopbackAddress())
        standIns.onStop(server::close)
        standIns.setEnv("HF_GAME_SERVER", "127.0.0.1:${server.localPort}")
        thread(isDaemon = true, name = "stand-in game server") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { answer(socket) } }
            }
        }
    }

    /** Handshake, then status request (answered with JSON) and ping (answered with the same number). */
    private fun answer(socket: Socket) = socket.use {
        socket.soTimeout = 5_000
        val input = DataInputStream(socket.getInputStream())
        val out = DataOutputStream(socket.getOutputStream())
        while (true) {
            val length = input.readVarInt()
            val packet = DataInputStream(ByteArrayInputStream(input.readNBytes(length)))
            val id = packet.readVarInt()
            when {
                id == 0 && length == 1 -> out.send(0) {
                    // The status always reports protocol 0 and an empty player sample, where a
                    // real server gives its own protocol number.
                    val json = "{\"version\":{\"name\":\"26.1.2\",\"protocol\":0},\"players\":{\"max\":$PLAYERS_MAX,\"online\":$PLAYERS_ONLINE,\"sample\":[]}," +
                        "\"description\":{\"text\":\"$DESCRIPTION\"}}"
                    val bytes = json.toByteArray()
                    writeVarInt(bytes.size)
                    write(bytes)
                }
                id == 1 -> packet.readLong().let { time -> out.send(1) { writeLong(time) } }
            }
        }
    }

    private fun DataOutputStream.send(id: Int, body: DataOutputStream.() -> Unit) {
        val bytes = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeVarInt(id) }.body() }.toByteArray()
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
