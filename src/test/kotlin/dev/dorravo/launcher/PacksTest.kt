package dev.dorravo.launcher

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.MrpackIndex
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu as s
import dev.dorravo.launcher.ui.screens.HomeScreen
import dev.dorravo.launcher.ui.screens.PacksScreen
import dev.dorravo.launcher.update.RemotePack
import dev.dorravo.launcher.util.Http
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PacksTest {
    @TempDir
    lateinit var dir: File

    private fun service() = LauncherService(homeFor(dir, standIns)).also {
        runBlocking {
            it.runStartupBootstrap()
            it.checkLauncherUpdate()
        }
    }

    private fun waitIdle(service: LauncherService) {
        repeat(400) { if (!service.isBusy.value) return else Thread.sleep(50) }
    }

    private fun installed(service: LauncherService, packId: String): LauncherInstance {
        runBlocking { service.refreshModpackCatalog() }
        service.installRemotePackAsync(service.modpackCatalog.value.first { it.id == packId }) {}
        waitIdle(service)
        return service.instances.value.first { it.packId == packId }
    }

    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000, condition = condition)

    private fun ComposeUiTest.menu(instanceIndex: Int, item: String) {
        onAllNodesWithText(s.packMenu)[instanceIndex].performClick()
        onNodeWithText(item).performClick()
        waitForIdle()
    }

    @Test
    fun `the catalog lists the packs and Install makes an instance with all its files`() = runComposeUiTest {
        val service = service()
        setContent { PacksScreen(service, {}) }
        await { onAllNodesWithText(s.install).fetchSemanticsNodes().size == 2 }
        onNodeWithText("Horizon Frontier Lite").assertExists()
        onAllNodesWithText(s.install)[0].performClick()
        await { onAllNodesWithText(s.installed).fetchSemanticsNodes().isNotEmpty() }
        val dir = File(service.instances.value.single { it.packId == "hf-survival" }.gameDir)
        val index = LauncherJson.decodeFromString<MrpackIndex>(File(dir, ".mrpack-index.json").readText())
        assertTrue(index.files.isNotEmpty())
        index.files.forEach { assertEquals(it.hashes["sha1"], Downloader.sha1(File(dir, it.path))) }
        assertTrue(File(dir, "config/hf-survival.properties").isFile && File(dir, "config/hf-survival-client.properties").isFile)
    }

    @Test
    fun `a published pack version shows Home's update card and Update brings it`() = runComposeUiTest {
        val service = service()
        val instance = installed(service, "hf-lite")
        val version = runBlocking { Http.postJson("${standIns.website.baseUrl}/stub/packs/hf-lite/publish", "{}") }
            .let { LauncherJson.decodeFromString<RemotePack>(it).version }
        setContent { App(service) }
        onNodeWithText(s.navPacks, useUnmergedTree = true).performClick()
        onNodeWithText(s.refreshCatalog).performClick()
        await { onAllNodesWithText(s.update).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(s.navHome, useUnmergedTree = true).performClick()
        onNodeWithText(s.packUpdateTitle(instance.name, version)).assertExists()
        onNodeWithText(s.packUpdateButton).performClick()
        await { service.instances.value.single { it.id == instance.id }.installedPackVersion == version }
        assertTrue(File(instance.gameDir, "config/hf-lite.properties").readText().contains("version=$version"))
        await { onAllNodesWithText(s.packUpdateButton).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun `rename, make primary and delete with Cancel once`() = runComposeUiTest {
        val service = service()
        service.createInstance("Alpha", "26.1.2", LoaderType.VANILLA, null)
        val beta = service.createInstance("Beta", "26.1.2", LoaderType.FABRIC, "0.17.2")
        setContent { PacksScreen(service, {}) }
        menu(1, s.makePrimary)
        assertEquals(beta.id, service.config.value.lastInstanceId)
        assertEquals(beta.id, service.preferredLaunchInstance().id)
        menu(1, s.rename)
        onNode(hasSetTextAction()).performTextReplacement("Gamma")
        onNodeWithText(s.renamePackConfirm).performClick()
        waitForIdle()
        assertEquals("Gamma", service.instances.value.single { it.id == beta.id }.name)
        menu(1, s.delete)
        onNodeWithText(s.cancelOperation).performClick()
        assertTrue(File(beta.gameDir).isDirectory)
        menu(1, s.delete)
        onNodeWithText(s.deletePackConfirm).performClick()
        waitForIdle()
        assertFalse(File(beta.gameDir).exists())
        assertTrue(service.instances.value.none { it.id == beta.id })
        assertEquals(null, service.config.value.lastInstanceId)
    }

    @Test
    fun `verify files downloads a deleted pack file again`() = runComposeUiTest {
        val service = service()
        val instance = installed(service, "hf-survival")
        val mod = File(instance.gameDir, "mods").listFiles()!!.first()
        mod.delete()
        setContent { PacksScreen(service, {}) }
        menu(0, s.repairPack)
        await { mod.isFile && !service.isBusy.value }
    }

    @Test
    fun `an instance's own max RAM is what launch reads`() = runComposeUiTest {
        val service = service()
        val instance = service.createInstance("Alpha", "26.1.2", LoaderType.FABRIC, "0.17.2")
        setContent { PacksScreen(service, {}) }
        menu(0, s.instanceLaunchSettingsTitle)
        onNodeWithText(s.useGlobalLaunchSettings).performClick()
        onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3072f) }
        onNodeWithText(s.dialogDone).performClick()
        waitForIdle()
        val launch = service.loadInstanceLaunch(instance.id)
        assertEquals(3072, launch.maxRamMb)
        assertFalse(launch.autoRam)
        assertTrue(service.config.value.launch.autoRam)
    }

    @Test
    fun `with the website down the catalog shows the error and Retry recovers`() = runComposeUiTest {
        val service = service()
        val website = service.config.value.websiteUrl
        val deadPort = ServerSocket(0).use { it.localPort }
        service.updateConfig { it.copy(websiteUrl = "http://127.0.0.1:$deadPort") }
        setContent { PacksScreen(service, {}) }
        await { onAllNodesWithText(s.catalogUnavailable).fetchSemanticsNodes().isNotEmpty() }
        service.updateConfig { it.copy(websiteUrl = website) }
        onNodeWithText(s.retry).performClick()
        await { onAllNodesWithText("Horizon Frontier Lite").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(s.catalogUnavailable).assertDoesNotExist()
    }

    @Test
    fun `a dropped mrpack installs, one needing Forge is refused`() {
        val service = service()
        val forge = File(dir, "forge.mrpack")
        ZipOutputStream(forge.outputStream()).use {
            it.putNextEntry(ZipEntry("modrinth.index.json"))
            it.write("""{"name":"Forge pack","versionId":"1","files":[],"dependencies":{"minecraft":"26.1.2","forge":"60.0.1"}}""".toByteArray())
        }
        service.installMrpackAsync(forge)
        waitIdle(service)
        assertTrue(service.screenError.value!!.friendlyMessage.contains("Forge"))
        assertTrue(service.instances.value.none { it.name == "Forge pack" })

        service.installMrpackAsync(File(standIns.workDir, "website/hf-survival-1.0.0.mrpack"))
        waitIdle(service)
        val instance = service.instances.value.single { it.name == "Horizon Frontier Survival" }
        assertEquals(LoaderType.FABRIC to "0.17.2", instance.loader to instance.loaderVersion)
        assertEquals("1.0.0", instance.installedPackVersion)
        assertTrue(File(instance.gameDir, "mods").listFiles()!!.isNotEmpty())
    }

    @Test
    fun `the launcher update is offered, downloaded and opened`() = runComposeUiTest {
        val service = service()
        var opened: String? = null
        val opener = DesktopLauncher.opener
        DesktopLauncher.opener = { opened = it }
        try {
            setContent { HomeScreen(service, {}, {}, {}) }
            await { onAllNodesWithText(s.launcherUpdateAvailable("2.2.0")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(s.downloadLauncherUpdate).performClick()
            onNodeWithText(s.downloadLauncherUpdate).performClick()
            await { opened != null }
            assertEquals(service.launcherUpdate.value!!.sha1, Downloader.sha1(File(opened!!)))
        } finally {
            DesktopLauncher.opener = opener
        }
    }

    companion object {
        private val standIns = startStandIns()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }
}
