package dev.dorravo.launcher.modrinth

import kotlinx.serialization.Serializable

/** A search hit, as Modrinth's search answers it. */
@Serializable
data class ModrinthProjectHit(
    val project_id: String,
    val slug: String? = null,
    val title: String,
    val description: String = "",
    val project_type: String = "mod",
    val downloads: Long = 0,
    val icon_url: String? = null,
    val categories: List<String> = emptyList(),
    val date_modified: String? = null,
) {
    val pageUrl: String get() = "https://modrinth.com/$project_type/${slug ?: project_id}"
}

/** One version of a project, as Modrinth's versions API answers it. */
@Serializable
data class ModrinthVersionDetail(
    val id: String,
    val project_id: String,
    val name: String? = null,
    val version_number: String? = null,
    val loaders: List<String> = emptyList(),
    val game_versions: List<String> = emptyList(),
    val date_published: String? = null,
    val files: List<ModrinthFile> = emptyList(),
    val dependencies: List<ModrinthDependency> = emptyList(),
) {
    val versionNumber: String? get() = version_number
    val datePublished: String? get() = date_published
}

/** One page of search hits. */
@Serializable
data class ModrinthSearchResult(val hits: List<ModrinthProjectHit> = emptyList(), val offset: Int = 0, val limit: Int = 0, val total_hits: Int = 0)

/** A project, as Modrinth's projects API answers it. */
@Serializable
data class ModrinthProject(val id: String, val slug: String? = null, val title: String, val project_type: String = "mod", val icon_url: String? = null) {
    val pageUrl: String get() = "https://modrinth.com/$project_type/${slug ?: id}"
}

@Serializable
data class ModrinthCategory(val name: String, val project_type: String)

@Serializable
data class ModrinthFile(val url: String, val filename: String, val primary: Boolean = false, val size: Long = 0, val hashes: Map<String, String> = emptyMap())

@Serializable
data class ModrinthDependency(val project_id: String? = null, val version_id: String? = null, val dependency_type: String = "required")
