/*
 * Tests PackContentsView and scanInstanceContent against files copied from
 * standIns.workDir/modrinth into an instance's game folder. Two UI tests run in a 1280×1400
 * desktop window. One lists, filters, toggles, installs a dependency and updates what is
 * installed; the other browses, sorts, pages and installs from the catalog. The last test calls
 * scanInstanceContent directly to check metadata read from a hand-built jar and a folder resource
 * pack. Each test gets its own temporary home, while the PER_CLASS lifecycle lets all three share
 * one standIns, stopped by a member @AfterAll.
 */
package dev.dorravo.launcher

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runDesktopComposeUiTest
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.ui.screens.PackContentsView
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import dev.dorravo.launcher.instance.ModLoader
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PackContentsTest {
    private val standIns = startStandIns()
    private val s = stringsRu

    @AfterAll
    fun stop() = standIns.stop()

    /**
     * reloadInstances fills instances, which the tests then read with first().
     */
    private fun service(home: File) = LauncherService(homeFor(home, standIns)).apply { reloadInstances() }

    /**
     * Copies each named file from standIns.workDir/modrinth into folder under gameDir. copyTo does
     * not overwrite, so putting a name that is already there throws.
     */
    private fun LauncherInstance.put(folder: String, vararg names: String) =
        names.forEach { File(standIns.workDir, "modrinth/$it").copyTo(File(gameDir, "$folder/$it")) }

    private fun LauncherInstance.has(folder: String, name: String) = File(gameDir, "$folder/$name").isFile

    /**
     * Counts substring matches, so text inside a longer label such as a tab title also counts;
     * gives up after 20 seconds.
     */
    private fun ComposeUiTest.waitFor(text: String) = waitUntil(timeoutMillis = 20_000) { onAllNodesWithTextCount(text) > 0 }

    private fun ComposeUiTest.onAllNodesWithTextCount(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    /**
     * Targets the one button with label whose row also holds name, since every row carries its own
     * copy of the label; more than one match fails the click.
     */
    private fun ComposeUiTest.clickBeside(label: String, name: String) = onNode(hasText(label) and hasAnySibling(hasText(name))).performClick()

    @Test
    fun `contents per tab, filters, toggle, dependency, update one and all`(@TempDir home: File) = runDesktopComposeUiTest(1280, 1400) {
        val service = service(home)
        val instance = service.instances.value.first()
        instance.put("mods", "trailmaps-2.0.0.jar", "swiftchunks-3.1.0.jar", "turbolights-0.5.0.jar", "oreglow-2.0.1.jar")
        instance.put("shaderpacks", "softdawn-1.1.zip")
        instance.put("resourcepacks", "cleanpanels-1.0.zip")
        instance.put("datapacks", "moretrades-1.1.0.zip")
        // A non-mod file in mods is expected under the Other tab, giving Other (1) below.
        File(instance.gameDir, "mods/notes.txt").writeText("hello")
        setContent { PackContentsView(service, instance, onBack = {}) }

        waitFor("Trail Maps")
        // Tab titles carry counts: four jars under Mods and one each for the other folders, with
        // notes.txt as the Other entry.
        listOf("${s.contentTabMods} (4)", "${s.contentTabShaders} (1)", "${s.contentTabResourcePacks} (1)", "${s.contentTabDatapacks} (1)", "${s.contentTabOther} (1)")
            .forEach { onNodeWithText(it).assertExists() }
        onNodeWithText("${s.dependencyConflict}: Turbo Lights").assertExists()

        onNodeWithText(s.searchPackContent).performTextInput("trail")
        // shownCount(1, 4): the search leaves one of the four mods.
        onNodeWithText(s.shownCount(1, 4)).assertExists()
        onNodeWithText("Ore Glow").assertDoesNotExist()
        onNode(hasText("trail")).performTextClearance()
        onNodeWithText(s.filterUpdatesOnly).performClick()
        // With updates only, two of the four mods are listed, and Swift Chunks is not one of them.
        onNodeWithText(s.shownCount(2, 4)).assertExists()
        onNodeWithText("Swift Chunks").assertDoesNotExist()
        onNodeWithText(s.filterUpdatesOnly).performClick()

        // The toggle found by the mod's content description disables it by renaming the jar with a
        // .disabled suffix.
        onNodeWithContentDescription("Ore Glow").performClick()
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "oreglow-2.0.1.jar.disabled") }
        // A fresh scan confirms the disabled state comes from the file and not only from UI state.
        val rescanned = runBlocking { service.scanInstanceContent(instance) }.entries.first { it.name == "Ore Glow" }
        assertEquals(false, rescanned.enabled)

        onNodeWithText("${s.dependencyRequired}: Ember Core").assertExists()
        clickBeside(s.installDependency, "${s.dependencyRequired}: Ember Core")
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "embercore-1.1.0.jar") }
        // The Mods count rises to five once Ember Core is in.
        waitFor("${s.contentTabMods} (5)")
        onNodeWithText(s.searchPackContent).performTextInput("trail")
        onNodeWithText("Ember Core").assertDoesNotExist()
        // With the search narrowed to Trail Maps, its Ember Core requirement is still listed, and
        // clicking it brings the Ember Core row into view.
        onNodeWithText("${s.dependencyRequired}: Ember Core").performClick()
        onNodeWithText("Ember Core").assertExists()

        clickBeside(s.updateEntry, "Turbo Lights")
        // The update replaces the old jar rather than adding a second one.
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "turbolights-0.6.0.jar") && !instance.has("mods", "turbolights-0.5.0.jar") }
        // Update all is pressed only after the queue drains, so the single update has finished
        // first.
        waitUntil(timeoutMillis = 20_000) { service.modrinthInstallQueueIds.value.isEmpty() }
        onNodeWithText(s.updateAllContent).performClick()
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "trailmaps-2.1.0.jar") && instance.has("resourcepacks", "cleanpanels-1.1.zip") }
        waitUntil(timeoutMillis = 20_000) { service.modrinthInstallQueueIds.value.isEmpty() }
        // After Update all, a rescan finds nothing left to update, and the Update all button goes
        // away.
        assertTrue(runBlocking { service.scanInstanceContent(instance) }.entries.none { it.hasUpdate })
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTextCount(s.updateAllContent) == 0 }
    }

    @Test
    fun `browse shows the instance's version only, searches, sorts, pages and installs`(@TempDir home: File) = runDesktopComposeUiTest(1280, 1400) {
        val service = service(home)
        val instance = service.instances.value.first()
        setContent { PackContentsView(service, instance, onBack = {}) }
        // An instance with no content shows the empty text. The add button may appear more than
        // once, so the first one is used.
        waitFor(s.packContentEmpty)
        onAllNodesWithText(s.addContentFromModrinth)[0].performClick()

        waitFor(s.modrinthBrowseResultsCount(8, 10))
        onNodeWithText("Swift Chunks").assertExists()
        // None of these three is on the first page under the default sort.
        listOf("Old Roads", "Forge Tweaks", "Hearth Menus").forEach { onNodeWithText(it).assertDoesNotExist() }
        onNodeWithText(s.modrinthBrowseSortUpdated).performClick()
        waitFor("Hearth Menus")
        onNodeWithText(s.modrinthBrowseSortDownloads).performClick()
        // Sorting by downloads pushes Hearth Menus off the first page. It shows again on the next
        // page, where Swift Chunks is gone.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTextCount("Hearth Menus") == 0 }
        onNodeWithText(s.modrinthBrowseNextPage).performClick()
        waitFor("Hearth Menus")
        onNodeWithText("Swift Chunks").assertDoesNotExist()

        onNodeWithText(s.modrinthBrowseViewList).performClick()
        onNodeWithText(s.modrinthBrowseSearch).performTextInput("compass")
        waitFor(s.modrinthBrowseResultsCount(1, 1))
        clickBeside(s.addContent, "Sky Compass")
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "skycompass-1.2.0.jar") }
        // The result row shows the installed mark once the jar is in place.
        waitFor("✓ ${s.modrinthInstalledLabel}")

        onNode(hasText("compass")).performTextClearance()
        onNodeWithText(s.modrinthBrowseViewGrid).performClick()
        waitFor("Trail Maps")
        clickBeside(s.pickVersion, "Trail Maps")
        // The version picker lists 2.0.0 and 2.1.0 but not 1.9.0.
        waitFor("2.0.0")
        onNodeWithText("2.1.0").assertExists()
        onNodeWithText("1.9.0").assertDoesNotExist()
        onNodeWithText("2.0.0").performClick()
        onNodeWithText(s.install).performClick()
        waitUntil(timeoutMillis = 20_000) { instance.has("mods", "trailmaps-2.0.0.jar") }
        // Sky Compass and Trail Maps now both carry the installed mark.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTextCount("✓ ${s.modrinthInstalledLabel}") == 2 }
    }

    @Test
    fun `a file's own metadata is read, and no older version is offered as an update`(@TempDir home: File) = runBlocking {
        val service = service(home)
        // A 1.21.4 instance saved through instanceManager rather than taken from instances.
        val instance = service.instanceManager.save(LauncherInstance("old", "Old", "1.21.4"))
        instance.put("mods", "trailmaps-2.1.0.jar", "oldroads-1.0.0.jar")
        // A disabled jar holding only fabric.mod.json and its icon, so every value checked below
        // comes from the file's own metadata.
        ZipOutputStream(File(instance.gameDir, "mods/own.jar.disabled").outputStream()).use { z ->
            z.putNextEntry(ZipEntry("fabric.mod.json"))
            z.write("""{"schemaVersion":1,"id":"own","name":"Own Mod","version":"3.2","icon":{"16":"s.png","128":"big.png"},
                "depends":{"minecraft":"*","fabricloader":"*","java":">=21","libx":"*"},"breaks":{"oldroads":"*"}}""".toByteArray())
            z.putNextEntry(ZipEntry("big.png"))
            z.write(byteArrayOf(1, 2, 3))
        }
        File(instance.gameDir, "resourcepacks/Folder Pack").mkdirs()
        File(instance.gameDir, "resourcepacks/Folder Pack/pack.mcmeta").writeText("""{"pack":{"pack_format":46,"description":[{"text":"Blue "},{"text":"sky"}]}}""")
        File(instance.gameDir, "resourcepacks/notes.txt").writeText("hi")

        val entries = service.scanInstanceContent(instance).entries.associateBy { it.name }
        val own = entries.getValue("Own Mod")
        // Version, path relative to gameDir and mod id come from the json; enabled is false
        // because of the .disabled suffix.
        assertEquals(listOf("3.2", "mods/own.jar.disabled", "own"), listOf(own.version, own.path, own.modId))
        assertEquals(false, own.enabled)
        // The icon bytes are those of big.png, the file named under key 128.
        assertTrue(own.icon.contentEquals(byteArrayOf(1, 2, 3)))
        // Only libx and the breaks entry oldroads become dependencies, while minecraft,
        // fabricloader and java are left out. The installed Old Roads jar is matched and titled by
        // its name, and libx has no path.
        assertEquals(listOf("libx" to null, "Old Roads" to "mods/oldroads-1.0.0.jar"), own.dependencies.map { it.title to it.installedPath })
        // Description text parts are joined, so Blue and sky become one string.
        assertEquals("Blue sky", entries.getValue("Folder Pack").description)
        // notes.txt in resourcepacks is named without its extension and gets category OTHER.
        assertEquals(ModLoader.OTHER, entries.getValue("notes").category)
        // Trail Maps, already at 2.1.0, gets no update id, so an older version is not offered.
        assertEquals(null, entries.getValue("Trail Maps").updateVersionId)
        // Old Roads at 1.0.0 is offered 1.1.0.
        assertEquals("1.1.0", entries.getValue("Old Roads").updateVersionNumber)
    }
}
