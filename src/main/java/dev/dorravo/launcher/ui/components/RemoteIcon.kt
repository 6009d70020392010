package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import dev.dorravo.launcher.ui.theme.HfColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

private val remoteIconCache = ConcurrentHashMap<String, ImageBitmap>()

/** An image from the web, with [fallback] shown while it loads or when it cannot be had. */
@Composable
fun RemoteIcon(url: String?, fallback: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) {
    val image by produceState(url?.let { remoteIconCache[it] }, url) {
        if (url != null && value == null) value = withContext(Dispatchers.IO) { loadRemoteImage(url) }
    }
    val bitmap = image
    if (bitmap != null) {
        Image(bitmap, contentDescription, modifier, contentScale = ContentScale.Crop)
    } else {
        Icon(fallback, contentDescription, modifier, tint = HfColors.muted)
    }
}

private fun loadRemoteImage(url: String): ImageBitmap? = runCatching {
    val request = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(10)).GET().build()
    val response = dev.dorravo.launcher.util.Http.client.send(request, HttpResponse.BodyHandlers.ofByteArray())
    if (response.statusCode() != 200) return null
    org.jetbrains.skia.Image.makeFromEncoded(response.body()).toComposeImageBitmap()
}.getOrNull()?.also { remoteIconCache[url] = it }
