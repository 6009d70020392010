/*
 * Downloads a batch of files concurrently. Each file streams through a SHA-1 digest into a .part
 * file, is checked against sha1 when one is given, and is then moved onto its target. download
 * drops duplicate targets and files already in place, then caps concurrent fetches with a
 * semaphore. It reports combined progress under a lock. The throttle window lives on the instance,
 * so concurrent download calls on one Downloader share a single speed limit.
 */
package dev.dorravo.launcher.download

import dev.dorravo.launcher.config.DownloadSettings
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.HttpStatusException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.await
import java.io.File
import java.io.IOException
import java.net.http.HttpResponse
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.seconds

/** One file to fetch; [sha1] is checked when given, and a file already in place with it is skipped. */
data class DownloadTask(val url: String, val target: File, val sha1: String? = null, val size: Long = 0)

class HashMismatchException(val file: File, expected: String, actual: String) :
    IOException("Hash mismatch for ${file.name}: expected $expected, got $actual")

/** Fetches files in parallel within the download settings' parallelism and speed limit. */
class Downloader(private val settings: () -> DownloadSettings) {
    private val limiterLock = Mutex()
    private var windowStart = System.nanoTime()
    private var windowBytes = 0L

    suspend fun download(tasks: List<DownloadTask>, onProgress: (DownloadProgress) -> Unit = {}) = withContext(Dispatchers.IO) {
        // Tasks that share an absolute target keep only the first. All totals count only what
        // still has to be fetched.
        val pending = tasks.distinctBy { it.target.absolutePath }.filterNot { isInPlace(it) }
        val totalBytes = pending.sumOf { it.size }
        val lock = Any()
        var done = 0L
        var files = 0
        val started = System.nanoTime()
        fun report() {
            val seconds = (System.nanoTime() - started) / 1e9
            val speed = if (seconds > 0.2) (done / seconds).toLong() else null
            // Speed is withheld for the first 0.2 s. With 3 MB left at 2 MB/s, the ETA is 1 s,
            // because the division is whole.
            val eta = if (speed != null && speed > 0 && totalBytes > done) ((totalBytes - done) / speed).seconds else null
            onProgress(DownloadProgress(done, totalBytes, files, pending.size, speed = speed, eta = eta))
        }
        report()
        // Parallelism is clamped to 1..16, so a setting of 0 or below still runs one fetch at a
        // time.
        val permits = Semaphore(settings().parallelism.coerceIn(1, 16))
        coroutineScope {
            pending.map { task ->
                async {
                    permits.withPermit {
                        fetch(task) { n -> synchronized(lock) { done += n; report() } }
                        synchronized(lock) { files++; report() }
                    }
                }
            }.awaitAll()
        }
    }

    private fun isInPlace(task: DownloadTask): Boolean {
        if (!task.target.isFile) return false
        // If a hash is given, an existing file must match it. Without a hash, a size of 0 or less
        // accepts any existing file; otherwise the length must equal size.
        return if (task.sha1 != null) sha1(task.target).equals(task.sha1, ignoreCase = true)
        else task.size <= 0 || task.target.length() == task.size
    }

    private suspend fun fetch(task: DownloadTask, onBytes: (Long) -> Unit) {
        task.target.parentFile?.mkdirs()
        val part = File(task.target.path + ".part")
        val response = Http.client.sendAsync(Http.request(task.url).GET().build(), HttpResponse.BodyHandlers.ofInputStream()).await()
        // The body stream is closed before throwing so the connection is released. The exception
        // carries an empty body.
        if (response.statusCode() !in 200..299) {
            response.body().close()
            throw HttpStatusException(response.statusCode(), task.url, "")
        }
        val digest = MessageDigest.getInstance("SHA-1")
        response.body().use { input ->
            part.outputStream().use { out ->
                val buffer = ByteArray(32 * 1024)
                while (true) {
                    // Checking for cancellation on every chunk lets a cancelled batch stop partway
                    // through a file, leaving only the .part file.
                    coroutineContext.ensureActive()
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    digest.update(buffer, 0, n)
                    throttle(n.toLong())
                    onBytes(n.toLong())
                }
            }
        }
        val actual = digest.digest().toHex()
        if (task.sha1 != null && !actual.equals(task.sha1, ignoreCase = true)) {
            part.delete()
            throw HashMismatchException(task.target, task.sha1, actual)
        }
        // If the rename fails, the part file is copied over the target with overwrite and then
        // deleted.
        if (!part.renameTo(task.target)) {
            part.copyTo(task.target, overwrite = true)
            part.delete()
        }
    }

    /** Holds the shared byte rate under the speed limit, in one-second windows. */
    private suspend fun throttle(bytes: Long) {
        // Converts Mbps to bytes per second at 125,000 bytes per Mbps, so a 10 Mbps limit allows
        // 1,250,000 bytes per window.
        val limit = settings().bandwidthLimitMbps.toLong() * 125_000L
        if (limit <= 0) return
        val waitNs = limiterLock.withLock {
            val now = System.nanoTime()
            if (now - windowStart >= SECOND_NS) { windowStart = now; windowBytes = 0 }
            windowBytes += bytes
            // Take a limit of 1,000,000 bytes. When windowBytes reaches 1,200,000, windowStart
            // moves one second on and 200,000 bytes stay counted against the new window. The
            // caller then waits out the rest of the current second.
            if (windowBytes <= limit) 0L else {
                // The next window starts where this one ends and carries the bytes over the limit.
                windowStart += SECOND_NS
                windowBytes -= limit
                windowStart - now
            }
        }
        // The wait in nanoseconds rounds up to whole milliseconds, so a wait under 1 ms still
        // sleeps.
        if (waitNs > 0) delay((waitNs + 999_999) / 1_000_000)
    }

    companion object {
        private const val SECOND_NS = 1_000_000_000L

        fun sha1(file: File): String {
            val digest = MessageDigest.getInstance("SHA-1")
            file.inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest.update(buffer, 0, n)
                }
            }
            return digest.digest().toHex()
        }

        private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
    }
}
