package dev.dorravo.launcher.util

import kotlinx.coroutines.future.await
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** A web API answered with a status other than 2xx. */
class HttpStatusException(val code: Int, val url: String, val body: String) :
    IOException("HTTP $code from $url${if (body.isNotBlank()) ": ${body.take(300)}" else ""}")

/** The launcher's web calls, over the JDK's own HTTP client. */
object Http {
    val client: HttpClient = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(Duration.ofSeconds(10))
        .build()

    private const val USER_AGENT = "HorizonFrontierLauncher/2.1.0"

    fun request(url: String, token: String? = null): HttpRequest.Builder =
        HttpRequest.newBuilder(URI(url))
            .timeout(Duration.ofSeconds(30))
            .header("User-Agent", USER_AGENT)
            .apply { if (token != null) header("Authorization", "Bearer $token") }

    suspend fun getText(url: String, token: String? = null): String =
        send(request(url, token).GET().build())

    suspend fun postJson(url: String, json: String, token: String? = null): String =
        send(request(url, token).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build())

    suspend fun send(request: HttpRequest): String {
        val response = client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
        if (response.statusCode() !in 200..299) throw HttpStatusException(response.statusCode(), request.uri().toString(), response.body())
        return response.body()
    }

    suspend inline fun <reified T> getJson(url: String, token: String? = null): T =
        LauncherJson.decodeFromString(getText(url, token))
}
