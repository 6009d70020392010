package dev.dorravo.launcher.download

import kotlin.time.Duration

/** How far a download or install has got; any pair with a positive total gives a fraction. */
data class DownloadProgress(
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    val completedSteps: Long = 0,
    val totalSteps: Long = 0,
    /** Bytes per second, when known. */
    val speed: Long? = null,
    val eta: Duration? = null,
)

object DownloadProgressMath {
    fun fractionOrNull(progress: DownloadProgress): Float? = when {
        progress.totalBytes > 0L -> (progress.downloadedBytes.toFloat() / progress.totalBytes).coerceIn(0f, 1f)
        progress.totalFiles > 0 -> (progress.completedFiles.toFloat() / progress.totalFiles).coerceIn(0f, 1f)
        progress.totalSteps > 0L -> (progress.completedSteps.toFloat() / progress.totalSteps).coerceIn(0f, 1f)
        else -> null
    }

    fun percent(progress: DownloadProgress): Int? = fractionOrNull(progress)?.let { (it * 100).toInt() }

    fun formatBytes(bytes: Long): String = when {
        bytes >= 1L shl 30 -> "%.2f GB".format(bytes / (1L shl 30).toDouble())
        bytes >= 1L shl 20 -> "%.1f MB".format(bytes / (1L shl 20).toDouble())
        bytes >= 1L shl 10 -> "%.0f KB".format(bytes / (1L shl 10).toDouble())
        else -> "$bytes B"
    }

    /** Speed as "1.5 MB/s"; null when unknown or zero. */
    fun format(speed: Long?): String? = speed?.takeIf { it > 0 }?.let { "${formatBytes(it)}/s" }

    /** Time left as "1:05" or "1:02:05"; null when unknown. */
    fun format(eta: Duration?): String? = eta?.takeIf { it.isPositive() }?.inWholeSeconds?.let { s ->
        if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }
}
