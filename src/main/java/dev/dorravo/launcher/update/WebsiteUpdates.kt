package dev.dorravo.launcher.update

import dev.dorravo.launcher.util.Http
import kotlinx.serialization.Serializable

/** The website's pack catalog and launcher releases. */
class WebsiteUpdates(websiteUrl: String) {
    private val api = websiteUrl.trimEnd('/') + "/api/launcher"

    suspend fun packs(): List<RemotePack> = Http.getJson("$api/packs")

    /** The website's launcher build when it is newer than [current], else null. */
    suspend fun launcherUpdate(current: String): UpdateInfo? {
        val release = Http.getJson<Release>("$api/update")
        return if (isNewerVersion(release.version, current)) UpdateInfo(release.version, current, release.url, release.sha1) else null
    }

    @Serializable
    private data class Release(val version: String, val url: String, val sha1: String? = null)
}

/** Compares dotted versions number by number: `2.10.0` is newer than `2.9.1`. */
fun isNewerVersion(candidate: String, current: String): Boolean {
    val a = candidate.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return false
}
