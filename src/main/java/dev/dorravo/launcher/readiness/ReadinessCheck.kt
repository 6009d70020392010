package dev.dorravo.launcher.readiness

import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.FoundJava
import dev.dorravo.launcher.launch.GameFiles
import dev.dorravo.launcher.loader.FabricMeta
import dev.dorravo.launcher.loader.LoaderType
import java.io.File

/**
 * Which parts [instance] has in place; the game's version files are fetched when missing, to learn
 * its Java. An instance installed from a pack needs the pack's content (mods) in its folder.
 */
suspend fun checkReadiness(instance: LauncherInstance, files: GameFiles, gameDir: File, findJava: (Int) -> FoundJava?): Readiness {
    val game = runCatching { files.version(instance.mcVersion) }.getOrNull()
    val loader = instance.loaderVersion?.let { files.read(FabricMeta.profileId(instance.mcVersion, it)) }
    return Readiness(
        java = game != null && findJava(game.javaMajor) != null,
        minecraft = game != null && files.isInstalled(game),
        fabric = instance.loader != LoaderType.FABRIC || loader != null && files.isInstalled(loader),
        pack = instance.packId == null || !File(gameDir, "mods").list().isNullOrEmpty(),
    )
}
