/*
 * Runs the Packs screen, Home and the launcher update through Compose UI tests, and the mrpack
 * drop target through a real AWT window, each against a signed-in LauncherService on a temporary
 * home. The tests cover catalog installs, pack updates, instance creation and editing, rename,
 * primary and delete, file repair, per-instance RAM, catalog errors and dropped mrpacks. Each
 * result is checked on disk, in the config or in the game's log. service() bootstraps, checks for
 * a launcher update and logs in before any screen is set, and most tests then wait on isBusy or on
 * node counts. Games are started from a card's Play button and must print a given line and exit
 * with code 0.
 */
package dev.dorravo.launcher

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.MrpackIndex
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu as s
import dev.dorravo.launcher.ui.screens.PacksScreen
import dev.dorravo.launcher.update.RemotePack
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.LauncherJson
import dev.dorravo.launcher.window.attachMrpackDropTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTargetDropEvent
import java.io.File
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PacksTest {
    @TempDir
    lateinit var dir: File

    /** A signed-in service whose game gets a small heap, with the launcher update check done. */
    private fun service() = LauncherService(homeFor(dir, standIns, LauncherConfig(onboardingComplete = true, launch = small))).also {
        runBlocking {
            it.runStartupBootstrap()
            it.checkLauncherUpdate()
            it.loginWithPassword("Aurora_Fox", "northern-lights")
        }
    }

    /** Plays the game from the instance's card; the game prints [line] and ends by itself. */
    private fun ComposeUiTest.playsWith(service: LauncherService, card: Int, line: String) {
        // card indexes the Play buttons in screen order.
        onAllNodesWithText(s.play)[card].performClick()
        waitUntil(timeoutMillis = 45_000) { service.liveLog.value.any { line in it } }
        // The log line alone is not enough: the process must also finish with exit code 0.
        waitUntil(timeoutMillis = 15_000) { service.gameProcess.value?.exitCode == 0 }
    }

    private fun waitIdle(service: LauncherService) {
        // Polls every 50 ms for up to 400 rounds, about 20 seconds, and returns without failing if
        // isBusy is still true.
        repeat(400) { if (!service.isBusy.value) return else Thread.sleep(50) }
    }

    /**
     * Refreshes the catalog, starts installing the pack with that id and waits for idle. first
     * throws NoSuchElementException if the pack or the resulting instance is missing.
     */
    private fun installed(service: LauncherService, packId: String): LauncherInstance {
        runBlocking { service.refreshModpackCatalog() }
        service.installRemotePackAsync(service.modpackCatalog.value.first { it.id == packId }) {}
        waitIdle(service)
        return service.instances.value.first { it.packId == packId }
    }

    /** Effects that wait for web replies resume on the test's thread between frames, not on the replying thread. */
    private fun runUi(block: suspend ComposeUiTest.() -> Unit) = runComposeUiTest(StandardTestDispatcher(), block = block)

    /**
     * Fails after 10 seconds.
     */
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000, condition = condition)

    /**
     * instanceIndex selects the pack menu button by screen order; waitForIdle lets the chosen
     * item's effect settle.
     */
    private fun ComposeUiTest.menu(instanceIndex: Int, item: String) {
        onAllNodesWithText(s.packMenu)[instanceIndex].performClick()
        onNodeWithText(item).performClick()
        waitForIdle()
    }

    @Test
    fun `the catalog lists the packs and Install makes an instance with all its files`() = runUi {
        val service = service()
        setContent { PacksScreen(service, {}) }
        // Both catalog packs show Install once loaded.
        await { onAllNodesWithText(s.install).fetchSemanticsNodes().size == 2 }
        onNodeWithText("Horizon Frontier Lite").assertExists()
        onAllNodesWithText(s.install)[0].performClick()
        await { onAllNodesWithText(s.installed).fetchSemanticsNodes().isNotEmpty() }
        // The first Install belongs to hf-survival, which must now have exactly one instance.
        val dir = File(service.instances.value.single { it.packId == "hf-survival" }.gameDir)
        val index = LauncherJson.decodeFromString<MrpackIndex>(File(dir, ".mrpack-index.json").readText())
        // Each file listed in the index is on disk with the SHA-1 the index records.
        index.files.forEach { assertEquals(it.hashes["sha1"], Downloader.sha1(File(dir, it.path))) }
        assertTrue(listOf("hf-survival", "hf-survival-client").all { File(dir, "config/$it.properties").isFile })
        // The game reports as many enabled mods as the index lists files.
        playsWith(service, 0, "Mods enabled: ${index.files.size}")
    }

    @Test
    fun `a published pack version shows Home's update card and Update brings it`() = runUi {
        val service = service()
        val instance = installed(service, "hf-lite")
        // Publishing on the website gives a new pack version, which the app must then offer as an
        // update.
        val version = runBlocking { Http.postJson("${standIns.website.baseUrl}/stub/packs/hf-lite/publish", "{}") }
            .let { LauncherJson.decodeFromString<RemotePack>(it).version }
        setContent { App(service) }
        onNodeWithText(s.navPacks, useUnmergedTree = true).performClick()
        // Refreshing the catalog makes Update appear on Packs; Home then shows the update card for
        // this instance and version.
        onNodeWithText(s.refreshCatalog).performClick()
        await { onAllNodesWithText(s.update).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(s.navHome, useUnmergedTree = true).performClick()
        onNodeWithText(s.packUpdateTitle(instance.name, version)).assertExists()
        onNodeWithText(s.packUpdateButton).performScrollTo().performClick()
        // The update is done once the instance records the published version as installed, and the
        // pack's config file carries it too.
        await { service.instances.value.single { it.id == instance.id }.installedPackVersion == version }
        assertTrue(File(instance.gameDir, "config/hf-lite.properties").readText().contains("version=$version"))
    }

    @Test
    fun `Create instance makes a Fabric instance of the chosen versions that plays, and Edit keeps its beta loader`() = runUi {
        val service = service()
        setContent { PacksScreen(service, {}) }
        onNodeWithText(s.createInstanceButton).performClick()
        onNode(hasSetTextAction()).performTextReplacement("Old Roads")
        // The dialog opens on 26.1.2 and is switched to 1.21.4, whose default loader is 0.17.2.
        await { onAllNodesWithText("${s.createInstanceMcLabel}: 26.1.2").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("${s.createInstanceMcLabel}: 26.1.2").performClick()
        onNodeWithText("1.21.4").performClick()
        await { onAllNodesWithText("${s.createInstanceLoaderVersionLabel}: 0.17.2").fetchSemanticsNodes().isNotEmpty() }
        // The stable-only switch is toggled before the loader list is opened, and the list then
        // offers 0.17.3-beta.1.
        onNodeWithText(s.createInstanceStableFabricOnly).performClick()
        onNodeWithText("${s.createInstanceLoaderVersionLabel}: 0.17.2").performClick()
        onNodeWithText("0.17.3-beta.1").performClick()
        onNodeWithText(s.createInstanceConfirm).performClick()
        waitIdle(service)
        // The game's line names the loader version and the Minecraft version, showing the beta
        // loader was the one launched.
        playsWith(service, 0, "Stand-in game fabric-loader-0.17.3-beta.1-1.21.4")
        menu(0, s.editInstanceButton)
        // Edit opens with the beta version already selected, and confirming keeps it.
        await { onAllNodesWithText("${s.createInstanceLoaderVersionLabel}: 0.17.3-beta.1").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(s.editInstanceConfirm).performClick()
        waitForIdle()
        assertEquals("0.17.3-beta.1", service.instances.value.single { it.name == "Old Roads" }.loaderVersion)
    }

    @Test
    fun `rename, make primary and delete with Cancel once`() = runUi {
        val service = service()
        service.createInstance("Alpha", "26.1.2", LoaderType.VANILLA, null)
        val beta = service.createInstance("Beta", "26.1.2", LoaderType.FABRIC, "0.17.2")
        setContent { PacksScreen(service, {}) }
        // Index 1 is Beta's card, the second instance created. Making it primary sets it as the
        // preferred launch instance.
        menu(1, s.makePrimary)
        assertEquals(beta.id, service.preferredLaunchInstance().id)
        menu(1, s.rename)
        onNode(hasSetTextAction()).performTextReplacement("Gamma")
        onNodeWithText(s.renamePackConfirm).performClick()
        waitForIdle()
        assertEquals("Gamma", service.instances.value.single { it.id == beta.id }.name)
        menu(1, s.delete)
        // Cancel leaves the folder in place; only the second delete, when confirmed, removes it.
        onNodeWithText(s.cancelOperation).performClick()
        assertTrue(File(beta.gameDir).isDirectory)
        menu(1, s.delete)
        onNodeWithText(s.deletePackConfirm).performClick()
        waitForIdle()
        assertFalse(File(beta.gameDir).exists())
        // Deleting the primary instance clears lastInstanceId.
        assertEquals(null, service.config.value.lastInstanceId)
    }

    @Test
    fun `verify files downloads a deleted pack file again and leaves a disabled one off`() = runUi {
        val service = service()
        val instance = installed(service, "hf-survival")
        // Takes the first two mods in name order: one is deleted and the other disabled by
        // renaming. The destructuring needs at least two files.
        val (mod, off) = File(instance.gameDir, "mods").listFiles()!!.sorted()
        mod.delete()
        off.renameTo(File("$off.disabled"))
        setContent { PacksScreen(service, {}) }
        menu(0, s.repairPack)
        // Repair downloads the deleted mod again, and the wait also requires isBusy to clear.
        await { mod.isFile && !service.isBusy.value }
        // The disabled mod is not restored under its original name.
        assertFalse(off.exists())
    }

    @Test
    fun `an instance's own max RAM reaches the game's command line`() = runUi {
        val service = service()
        service.createInstance("Alpha", "26.1.2", LoaderType.FABRIC, "0.17.2")
        setContent { PacksScreen(service, {}) }
        menu(0, s.instanceLaunchSettingsTitle)
        // Turning off the global settings gives the instance its own, which are edited through the
        // slider found by its progress range.
        onNodeWithText(s.useGlobalLaunchSettings).performClick()
        onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1024f) }
        onNodeWithText(s.dialogDone).performClick()
        waitForIdle()
        // The global max stays at small's 256 MB, while the game gets the instance's 1024 MB.
        assertEquals(256, service.config.value.launch.maxRamMb)
        playsWith(service, 0, "-Xmx1024m")
    }

    @Test
    fun `with the website down the catalog shows the error and Retry recovers`() = runUi {
        val service = service()
        val website = service.config.value.websiteUrl
        // Binds a free port and closes it at once, so nothing listens there and catalog requests
        // fail.
        val deadPort = ServerSocket(0).use { it.localPort }
        service.updateConfig { it.copy(websiteUrl = "http://127.0.0.1:$deadPort") }
        setContent { PacksScreen(service, {}) }
        await { onAllNodesWithText(s.catalogUnavailable).fetchSemanticsNodes().isNotEmpty() }
        // The address is restored before Retry, so the retried load succeeds.
        service.updateConfig { it.copy(websiteUrl = website) }
        onNodeWithText(s.retry).performClick()
        await { onAllNodesWithText("Horizon Frontier Lite").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `dropped mrpacks install one after the other, one needing Forge is refused`() {
        val service = service()
        val forge = File(dir, "forge.mrpack")
        // A minimal mrpack whose index depends on forge.
        ZipOutputStream(forge.outputStream()).use {
            it.putNextEntry(ZipEntry("modrinth.index.json"))
            it.write("""{"name":"Forge pack","versionId":"1","files":[],"dependencies":{"minecraft":"26.1.2","forge":"60.0.1"}}""".toByteArray())
        }
        service.installMrpackAsync(forge)
        waitIdle(service)
        // Forge is refused with a screen error naming it, and no instance is made.
        assertTrue(service.screenError.value!!.friendlyMessage.contains("Forge"))
        assertTrue(service.instances.value.none { it.name == "Forge pack" })

        // Built and shown on the Main dispatcher with real bounds, so the point at its centre
        // lands on a component.
        val window = runBlocking(Dispatchers.Main) { ComposeWindow().apply { setBounds(0, 0, 400, 300); isVisible = true } }
        attachMrpackDropTarget(window, service, CoroutineScope(Dispatchers.Default))
        // Two mrpack files from standIns' website folder, dropped together.
        val files = listOf("hf-survival", "hf-lite").map { File(standIns.workDir, "website/$it-1.0.0.mrpack") }
        // AWT hands a drop to the innermost component under the pointer that has a drop target.
        val target = generateSequence(SwingUtilities.getDeepestComponentAt(window, 200, 150)) { it.parent }.first { it.dropTarget != null }.dropTarget
        // A copy drop whose transferable offers only the Java file list flavor and returns both
        // files.
        target.drop(object : DropTargetDropEvent(target.dropTargetContext, Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            override fun getTransferable() = object : Transferable {
                override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
                override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
                override fun getTransferData(flavor: DataFlavor) = files
            }
        })
        // Polls up to 600 times, about 30 seconds, for the second pack to appear; once it has, the
        // remaining rounds do not sleep.
        repeat(600) { if (service.instances.value.none { it.name == "Horizon Frontier Lite" }) Thread.sleep(50) }
        runBlocking(Dispatchers.Main) { window.dispose() }
        assertTrue(service.instances.value.map { it.name }.containsAll(listOf("Horizon Frontier Survival", "Horizon Frontier Lite")))
        val instance = service.instances.value.single { it.name == "Horizon Frontier Survival" }
        // The Survival pack arrived as a Fabric 0.17.2 instance with its mods downloaded.
        assertEquals(LoaderType.FABRIC to "0.17.2", instance.loader to instance.loaderVersion)
        assertTrue(File(instance.gameDir, "mods").listFiles()!!.isNotEmpty())
    }

    @Test
    fun `the launcher update is offered, downloaded and opened`() = runUi {
        val service = service()
        var opened: String? = null
        val opener = DesktopLauncher.opener
        // The opener records the path it is given instead of opening it, and the finally block
        // puts the original back for other tests.
        DesktopLauncher.opener = { opened = it }
        try {
            setContent { App(service) }
            // Home offers launcher version 2.2.0.
            await { onAllNodesWithText(s.launcherUpdateAvailable("2.2.0")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(s.downloadLauncherUpdate).performScrollTo().performClick()
            onNodeWithText(s.downloadLauncherUpdate).performScrollTo().performClick()
            await { opened != null }
            // The opened file is the downloaded update, checked by its SHA-1 against the offered
            // one.
            assertEquals(service.launcherUpdate.value!!.sha1, Downloader.sha1(File(opened!!)))
        } finally {
            DesktopLauncher.opener = opener
        }
    }

    companion object {
        /**
         * Shared by all tests of the class and stopped after the last.
         */
        private val standIns = startStandIns()
        /**
         * Fixed 128–256 MB heap, no background prewarm and extra JVM arguments for the game;
         * playsWith expects these games to exit with code 0.
         */
        private val small = LaunchSettings(autoRam = false, minRamMb = 128, maxRamMb = 256, backgroundPrewarm = false, additionalJvmArgs = "-Dstandin.exitCode=0 -Dstandin.runMs=100")

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }
}
