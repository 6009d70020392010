/*
 * Keeps each instance as a folder under root holding instance.json, plus an optional launch.json
 * with that instance's own launch settings. The folder name is the instance id, and every path
 * goes through dirOf. The game folder path is never serialized, only filled into the copies that
 * load and save return.
 */
package dev.dorravo.launcher.instance

import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.util.LauncherJson
import java.io.File

/** Instances under the launcher home, one folder each with its `instance.json`. */
class InstanceManager(private val root: File) {
    fun dirOf(id: String) = File(root, id)

    /**
     * Folders whose instance.json is missing or unreadable are skipped, and the id in the file is
     * replaced by the folder name, so renaming a folder changes the instance's id.
     */
    fun load(): List<LauncherInstance> =
        root.listFiles { f -> File(f, INSTANCE_FILE).isFile }.orEmpty()
            .mapNotNull { dir ->
                runCatching { LauncherJson.decodeFromString<LauncherInstance>(File(dir, INSTANCE_FILE).readText()) }
                    .getOrNull()?.copy(id = dir.name, gameDir = dir.absolutePath)
            }
            .sortedBy { it.name.lowercase() }

    fun save(instance: LauncherInstance): LauncherInstance {
        val dir = dirOf(instance.id).apply { mkdirs() }
        File(dir, INSTANCE_FILE).writeText(LauncherJson.encodeToString(instance))
        return instance.copy(gameDir = dir.absolutePath)
    }

    /** A folder name made from [name] that no instance uses yet. */
    fun newId(name: String): String {
        // "My Pack!" becomes "my-pack": each run of other characters turns into one dash and
        // dashes at the ends are trimmed; a name made only of such characters gives "instance".
        val base = name.lowercase().replace(Regex("[^a-z0-9._-]+"), "-").trim('-').ifBlank { "instance" }
        // Tries base, then base-2, base-3 and so on, until no folder of that name exists.
        return generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base-$it" }.first { !dirOf(it).exists() }
    }

    fun delete(id: String) = dirOf(id).deleteRecursively()

    fun hasLaunchOverride(id: String) = File(dirOf(id), LAUNCH_FILE).isFile

    fun loadLaunch(id: String): LaunchSettings? =
        runCatching { LauncherJson.decodeFromString<LaunchSettings>(File(dirOf(id), LAUNCH_FILE).readText()) }.getOrNull()

    /** Saves the instance's own launch settings, or drops them (null) to follow the global ones. */
    fun saveLaunch(id: String, settings: LaunchSettings?) {
        val file = File(dirOf(id), LAUNCH_FILE)
        if (settings == null) file.delete() else file.writeText(LauncherJson.encodeToString(settings))
    }

    companion object {
        const val DEFAULT_ID = "default"
        private const val INSTANCE_FILE = "instance.json"
        private const val LAUNCH_FILE = "launch.json"
    }
}
