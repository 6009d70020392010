// Stand-in support: a tiny HTTP server on this machine's loopback for the stand-ins in stubs/.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One request as a stand-in sees it. */
class StubRequest(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String, val match: MatchResult) {
    fun group(i: Int) = match.groupValues[i]
    /**
     * Only the first Authorization value is kept, and the Bearer prefix is matched
     * case-sensitively, although HTTP auth schemes are case-insensitive.
     */
    val bearer: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.trim()
}

class StubReply(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    companion object {
        fun json(text: String, status: Int = 200) = StubReply(status, text.toByteArray(), "application/json")
        fun bytes(data: ByteArray, contentType: String = "application/octet-stream") = StubReply(200, data, contentType)
        fun error(status: Int, message: String) = json("{\"error\":${quote(message)}}", status)
        fun quote(s: String) = buildString {
            append('"')
            s.forEach { c -> when (c) { '"' -> append("\\\""); '\\' -> append("\\\\"); '\n' -> append("\\n"); else -> append(c) } }
            append('"')
        }
    }
}

/** Routes requests by method and path pattern to handlers; answers 404 for anything else. */
class StubHttp(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Triple<String, Regex, (StubRequest) -> StubReply>>()
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun route(method: String, pattern: String, handler: (StubRequest) -> StubReply) {
        routes += Triple(method, Regex(pattern), handler)
    }

    fun start(): StubHttp {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val route = routes.firstNotNullOfOrNull { (m, r, h) -> if (m == exchange.requestMethod) r.matchEntire(path)?.let { it to h } else null }
            if (route == null) StubReply.error(404, "not found") else {
                // A repeated query key keeps only its last value, because later pairs overwrite
                // earlier ones in associate.
                val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
                }
                val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                route.second(StubRequest(exchange.requestMethod, path, query, headers, body, route.first))
            }
        } catch (e: Exception) {
            StubReply.error(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) } else exchange.close()
    }
}
