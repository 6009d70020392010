package dev.dorravo.launcher

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.window.WindowScope
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.launch.MachineMemory
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.platform.DirectoryPicker
import dev.dorravo.launcher.ui.i18n.stringsEn
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.window.LauncherWindowContent
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import stubs.StubHttp
import stubs.StubReply
import java.awt.Window
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.system.measureTimeMillis
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SettingsTest {
    @TempDir
    lateinit var dir: File
    private val s = stringsRu

    private fun ComposeUiTest.openSettings(): LauncherService {
        LauncherHome(dir).saveConfig(LauncherConfig(onboardingComplete = true, activeNavTab = "Settings"))
        val service = LauncherService(LauncherHome(dir))
        service.reloadInstances()
        val scope = object : WindowScope { override val window: Window get() = error("no window in tests") }
        setContent {
            val ui by service.displayUi.collectAsState()
            scope.LauncherWindowContent(service, ui, true, 1f, "", false, false, {}, {}, {})
        }
        return service
    }

    private fun ComposeUiTest.click(text: String) {
        onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
        waitForIdle()
    }

    private fun ComposeUiTest.slide(label: String, value: Float) {
        onNode(hasContentDescription(label)).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        waitForIdle()
    }

    /** The pixels of a window region as an image. */
    private fun ComposeUiTest.pixels(x: IntRange, y: IntRange): IntArray {
        val map = onRoot().captureToImage().toPixelMap()
        return IntArray(x.count() * y.count()) { map[x.first + it % x.count(), y.first + it / x.count()].toArgb() }
    }

    @Test
    fun `every setting survives a restart`() = runComposeUiTest {
        val service = openSettings()
        listOf(s.highContrast, s.reduceMotion, s.transparentChrome, s.liquidGlass, s.avoidLinuxTiling, s.backgroundModeImage).forEach { click(it) }
        slide(s.contentFontScale, 1.2f)
        slide(s.glassTint, 0.9f)
        click("English")
        onNodeWithText(stringsEn.settingsUnsavedChanges).assertExists()
        click(stringsEn.editInstanceConfirm)
        onNodeWithText(stringsEn.settingsUnsavedChanges).assertDoesNotExist()
        val auto = MachineMemory.autoRange()
        listOf(stringsEn.settingsRamAuto(auto.first, auto.last), stringsEn.settingsFullscreen, stringsEn.settingsAutoConnect, stringsEn.settingsKeepLauncherOpen,
            stringsEn.settingsAutoCloseOnExit, stringsEn.settingsBackgroundPrewarm).forEach { click(it) }
        onNode(hasText(stringsEn.settingsAdditionalJvm)).performScrollTo().performTextInput("-Dhf.test=1")
        slide(stringsEn.settingsParallelism, 7f)
        DirectoryPicker.chooser = { _, _ -> File(dir, "elsewhere") }
        click(stringsEn.pickDirectoryMinecraftMeta)
        click(stringsEn.pickDirectoryJavaInstall)

        val saved = service.config.value
        assertEquals(saved, LauncherService(LauncherHome(dir)).config.value)
        assertTrue(saved.ui.highContrast && saved.ui.liquidGlassMode && saved.ui.locale == "en" && saved.ui.background.mode == "image")
        assertTrue(!saved.launch.keepLauncherOpen && saved.launch.autoCloseOnExit && !saved.launch.autoRam && !saved.gameServer.autoConnect)
        assertEquals("-Dhf.test=1", saved.launch.additionalJvmArgs)
        assertEquals(File(dir, "elsewhere").absolutePath, saved.javaInstallDir)
    }

    @Test
    fun `switching to English and back changes the labels`() = runComposeUiTest {
        openSettings()
        val labels = { t: dev.dorravo.launcher.ui.i18n.AppStrings -> listOf(t.navHome, t.navLogs, t.accessibilityTitle, t.settingsLaunchGroup, t.settingsOpenLogs) }
        click("English")
        click(stringsEn.editInstanceConfirm)
        labels(stringsEn).forEach { onNodeWithText(it, useUnmergedTree = true).assertExists() }
        labels(s).forEach { onNodeWithText(it, useUnmergedTree = true).assertDoesNotExist() }
        click("Русский")
        click(s.editInstanceConfirm)
        labels(s).forEach { onNodeWithText(it, useUnmergedTree = true).assertExists() }
        labels(stringsEn).forEach { onNodeWithText(it, useUnmergedTree = true).assertDoesNotExist() }
    }

    @Test
    fun `text size, high contrast, transparent chrome and liquid glass change the look`() = runComposeUiTest {
        openSettings()
        // The title bar and the sidebar: none of the switches themselves is in this region.
        val chrome = { pixels(0 until 90, 0 until 700) }
        val plain = chrome()
        listOf(s.highContrast, s.transparentChrome, s.liquidGlass).forEach { label ->
            click(label)
            assertFalse(plain.contentEquals(chrome()), label)
            click(label)
        }
        assertContentEquals(plain, chrome())
        slide(s.contentFontScale, 1.4f)
        assertFalse(plain.contentEquals(chrome()))
    }

    @Test
    fun `a gradient and a photo background each show`() = runComposeUiTest {
        openSettings()
        // Between the sidebar and the settings column only the window background is drawn.
        val backdrop = { pixels(80 until 94, 200 until 700) }
        val aurora = backdrop()
        click(s.backgroundPresetSunset)
        assertFalse(aurora.contentEquals(backdrop()))
        val photo = File(dir, "red.png")
        val red = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { color = java.awt.Color.RED; fillRect(0, 0, 32, 32) } }
        ImageIO.write(red, "png", photo)
        DirectoryPicker.fileChooser = { _, _ -> photo }
        click(s.backgroundModeImage)
        click(s.backgroundPickImage)
        assertTrue(backdrop().all { (it shr 16 and 0xFF) > 120 && (it and 0xFF) < 40 }, "the red photo, dimmed, fills the backdrop")
    }

    @Test
    fun `reduce motion removes tab animations`() = runComposeUiTest {
        openSettings()
        fun switchToLogs(): Boolean {
            mainClock.autoAdvance = false
            onNodeWithText(s.navLogs, useUnmergedTree = true).performClick()
            mainClock.advanceTimeByFrame()
            val stillShown = onAllNodes(hasText(s.accessibilityTitle)).fetchSemanticsNodes().isNotEmpty()
            mainClock.advanceTimeBy(1000)
            onNodeWithText(s.navSettings, useUnmergedTree = true).performClick()
            mainClock.advanceTimeBy(1000)
            mainClock.autoAdvance = true
            return stillShown
        }
        assertTrue(switchToLogs(), "the leaving tab animates out")
        click(s.reduceMotion)
        click(s.editInstanceConfirm)
        assertFalse(switchToLogs(), "the tab is swapped at once")
    }

    @Test
    fun `a speed limit slows downloads and open logs opens the folder`() = runComposeUiTest {
        val service = openSettings()
        val http = StubHttp().apply { route("GET", "/file/.*") { StubReply.bytes(ByteArray(400_000)) } }.start()
        try {
            fun timed(name: String) = measureTimeMillis {
                runBlocking { service.downloader.download(listOf(DownloadTask("${http.baseUrl}/file/$name", File(dir, name)))) }
            }
            timed("warm-up")
            val free = timed("a")
            slide(s.settingsBandwidthTitle, 1f)
            onNodeWithText(s.settingsBandwidthLimit(1)).assertExists()
            val limited = timed("b")
            assertTrue(limited > 2_000 && limited > free * 3, "limited $limited ms, free $free ms")
        } finally {
            http.stop()
        }
        val opened = mutableListOf<String>()
        DesktopLauncher.opener = { opened += it }
        click(s.settingsOpenLogs)
        assertEquals(listOf(service.logsDirectoryPath()), opened)
    }
}
