package dev.dorravo.launcher.instance

/** A kind of instance content and the folder it lives in. */
enum class ModLoader(val folder: String, val projectType: String) {
    MODS("mods", "mod"),
    SHADERS("shaderpacks", "shader"),
    RESOURCE_PACKS("resourcepacks", "resourcepack"),
    DATAPACKS("datapacks", "datapack"),
    OTHER("", ""),
}

enum class DependencyKind { REQUIRED, OPTIONAL, CONFLICT }

/** One dependency of a content entry, and the installed entry it points at, if any. */
data class ModDependencyLink(
    val kind: DependencyKind,
    val projectId: String?,
    val title: String,
    val installedPath: String? = null,
    val pageUrl: String? = null,
)

/** One file of an instance's content, as the scan found it. */
data class ContentEntry(
    val name: String,
    /** Path relative to the instance folder, as it is on disk (a disabled file ends in `.disabled`). */
    val path: String,
    val category: ModLoader,
    val enabled: Boolean,
    val version: String? = null,
    val description: String? = null,
    /** The mod id from `fabric.mod.json`, which other mods' dependencies name. */
    val modId: String? = null,
    val sha1: String? = null,
    /** The file's own icon (a mod's icon, a pack's `pack.png`), as encoded image bytes. */
    val icon: ByteArray? = null,
    val iconUrl: String? = null,
    val projectId: String? = null,
    val pageUrl: String? = null,
    val installedVersionId: String? = null,
    val updateVersionId: String? = null,
    val updateVersionNumber: String? = null,
    val dependencies: List<ModDependencyLink> = emptyList(),
) {
    val hasUpdate get() = updateVersionId != null
    val fileName: String get() = path.substringAfterLast('/')
}

/** The scanned content of an instance, as the contents view shows it. */
data class ContentUpdateResult(
    val instanceId: String,
    val entries: List<ContentEntry>,
)
