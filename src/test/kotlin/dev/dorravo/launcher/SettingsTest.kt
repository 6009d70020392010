/*
 * Drives Settings inside LauncherWindowContent and checks its effects on the saved config, labels,
 * pixels, downloads and the launched game. openSettings builds a service on the test's temporary
 * home whose config starts on the Settings tab. It renders the window content with a WindowScope
 * that has no window. Controls are reached by text or content description, scrolled into view,
 * then clicked or set with SetProgress, followed by waitForIdle. The look is compared through
 * captured pixels in fixed regions, and outside effects are seen by swapping the DirectoryPicker
 * and DesktopLauncher hooks or by reading the game's live log.
 */
package dev.dorravo.launcher

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.window.WindowScope
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.launch.MachineMemory
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.platform.DirectoryPicker
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.stringsEn as en
import dev.dorravo.launcher.ui.i18n.stringsRu as ru
import dev.dorravo.launcher.window.LauncherWindowContent
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.io.TempDir
import stubs.StandIns
import stubs.StubHttp
import stubs.StubReply
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.system.measureTimeMillis
import kotlin.test.*
import kotlin.time.Duration.Companion.minutes

/** The Settings screen in the real window content, against a service on a temporary home. */
@OptIn(ExperimentalTestApi::class)
class SettingsTest {
    @TempDir
    lateinit var dir: File

    companion object {
        /**
         * Started once before all tests and stopped after them.
         */
        private lateinit var standIns: StandIns

        @JvmStatic
        @BeforeAll
        fun start() {
            standIns = startStandIns()
        }

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }

    /**
     * onboardingComplete skips onboarding and activeNavTab opens Settings; background prewarm is
     * off unless launch says otherwise.
     */
    private fun ComposeUiTest.openSettings(launch: LaunchSettings = LaunchSettings(backgroundPrewarm = false)): LauncherService {
        val config = LauncherConfig(onboardingComplete = true, activeNavTab = "Settings", launch = launch)
        val service = LauncherService(homeFor(dir, standIns, config)).apply { reloadInstances() }
        // Reading window throws, so any use of the window by the content fails the test.
        val scope = object : WindowScope { override val window get() = error("no window in tests") }
        setContent {
            val ui by service.displayUi.collectAsState()
            scope.LauncherWindowContent(service, ui, true, 1f, "", false, false, {}, {}, {})
        }
        return service
    }

    private fun ComposeUiTest.click(text: String) {
        // hasClickAction picks the clickable node among those showing this text.
        onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
        waitForIdle()
    }

    private fun ComposeUiTest.slide(label: String, value: Float) {
        // value is in the slider's own units, not a fraction: slide(settingsParallelism, 7f) ends
        // as parallelism 7.
        onNode(hasContentDescription(label)).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        waitForIdle()
    }

    private fun ComposeUiTest.await(text: String) = waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the region row by row: index it maps to x.first + it % width and y.first + it / width.
     * With x 0 until 90, index 95 is pixel (5, 1).
     */
    private fun ComposeUiTest.pixels(x: IntRange, y: IntRange): IntArray {
        val map = onRoot().captureToImage().toPixelMap()
        return IntArray(x.count() * y.count()) { map[x.first + it % x.count(), y.first + it / x.count()].toArgb() }
    }

    @Test
    fun `every setting survives a restart`() = runComposeUiTest(testTimeout = 3.minutes) {
        val service = openSettings()
        // Each click flips one switch away from its default.
        listOf(ru.highContrast, ru.reduceMotion, ru.transparentChrome, ru.liquidGlass, ru.avoidLinuxTiling, ru.backgroundModeImage).forEach { click(it) }
        slide(ru.contentFontScale, 1.2f)
        slide(ru.glassTint, 0.9f)
        click("English")
        // Changes are held as unsaved until confirmed, and editInstanceConfirm is the confirm
        // label pressed here.
        onNodeWithText(en.settingsUnsavedChanges).assertExists()
        click(en.editInstanceConfirm)
        onNodeWithText(en.settingsUnsavedChanges).assertDoesNotExist()
        // The RAM toggle's label shows the machine's auto range, so the range is computed the same
        // way to find it.
        val auto = MachineMemory.autoRange()
        listOf(en.settingsRamAuto(auto.first, auto.last), en.settingsFullscreen, en.settingsAutoConnect, en.settingsKeepLauncherOpen,
            en.settingsAutoCloseOnExit, en.settingsBackgroundPrewarm).forEach { click(it) }
        onNode(hasText(en.settingsAdditionalJvm)).performScrollTo().performTextInput("-Dhf.test=1")
        slide(en.settingsParallelism, 7f)
        DirectoryPicker.chooser = { _, _ -> File(dir, "elsewhere") }
        click(en.pickDirectoryMinecraftMeta)

        val c = service.config.value
        // A second service on the same home reads the config from disk, and its equality with the
        // live config shows every change was saved.
        assertEquals(c, LauncherService(LauncherHome(dir)).config.value)
        assertTrue(c.ui.highContrast && c.ui.liquidGlassMode && c.ui.locale == "en" && c.ui.background.mode == "image" && c.ui.glassEffect.tint == 0.9f)
        // The clicks turned keepLauncherOpen and autoConnect off and autoCloseOnExit on, and
        // clicking the auto RAM label left autoRam false.
        assertTrue(!c.launch.keepLauncherOpen && c.launch.autoCloseOnExit && !c.launch.autoRam && !c.gameServer.autoConnect && c.downloads.parallelism == 7)
        assertEquals("-Dhf.test=1" to File(dir, "elsewhere").absolutePath, c.launch.additionalJvmArgs to c.minecraftMetaDir)
    }

    @Test
    fun `switching to English and back changes the labels`() = runComposeUiTest {
        openSettings()
        // For each of four labels, the text from t must be on screen and the text from other must
        // not, searched in the unmerged tree.
        fun shows(t: AppStrings, other: AppStrings) = listOf<(AppStrings) -> String>({ it.navHome }, { it.accessibilityTitle }, { it.settingsLaunchGroup }, { it.settingsOpenLogs })
            .forEach { onNodeWithText(it(t), useUnmergedTree = true).assertExists(); onNodeWithText(it(other), useUnmergedTree = true).assertDoesNotExist() }
        click("English")
        click(en.editInstanceConfirm)
        shows(en, ru)
        // Switching back to Russian also needs a confirm before the labels change.
        click("Русский")
        click(ru.editInstanceConfirm)
        shows(ru, en)
    }

    @Test
    fun `text size, high contrast, transparent chrome and liquid glass change the look`() = runComposeUiTest {
        openSettings()
        // The title bar and the sidebar: none of the switches is in this region.
        val chrome = { pixels(0 until 90, 0 until 700) }
        // Baseline taken before any switch is turned on.
        val plain = chrome()
        listOf(ru.highContrast, ru.transparentChrome, ru.liquidGlass).forEach { label ->
            click(label)
            // Each switch alone must change the region, and turning it off again must restore it
            // exactly.
            assertFalse(plain.contentEquals(chrome()), label)
            click(label)
        }
        assertContentEquals(plain, chrome())
        // A larger content font scale changes the region too.
        slide(ru.contentFontScale, 1.4f)
        assertFalse(plain.contentEquals(chrome()))
    }

    @Test
    fun `a gradient and a photo background each show`() = runComposeUiTest {
        openSettings()
        // Between the sidebar and the settings column only the window background is drawn.
        val backdrop = { pixels(80 until 94, 200 until 700) }
        val aurora = backdrop()
        // The sunset preset draws a backdrop that differs from the default one.
        click(ru.backgroundPresetSunset)
        assertFalse(aurora.contentEquals(backdrop()))
        val photo = File(dir, "red.png")
        // An 8×8 image with every pixel pure red; index it maps to (it % 8, it / 8).
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { (0 until 64).forEach { setRGB(it % 8, it / 8, 0xFF0000) } }, "png", photo)
        DirectoryPicker.fileChooser = { _, _ -> photo }
        click(ru.backgroundModeImage)
        click(ru.backgroundPickImage)
        // Every pixel has red above 120 and blue below 40, which leaves room for the dimming laid
        // over the photo.
        assertTrue(backdrop().all { (it shr 16 and 0xFF) > 120 && (it and 0xFF) < 40 }, "the red photo, dimmed, fills the backdrop")
    }

    @Test
    fun `reduce motion and the animations switch each remove tab animations`() = runComposeUiTest {
        openSettings()
        // Clicks to Logs with the clock paused and advances one frame; the Settings content is
        // still present only if the tab change animates. The clock then runs on and returns to
        // Settings, so the following clicks find its controls.
        fun oldTabStaysAFrame(): Boolean {
            mainClock.autoAdvance = false
            onNodeWithText(ru.navLogs, useUnmergedTree = true).performClick()
            mainClock.advanceTimeByFrame()
            val stays = onAllNodes(hasText(ru.accessibilityTitle)).fetchSemanticsNodes().isNotEmpty()
            mainClock.advanceTimeBy(1000)
            onNodeWithText(ru.navSettings, useUnmergedTree = true).performClick()
            mainClock.advanceTimeBy(1000)
            mainClock.autoAdvance = true
            return stays
        }
        assertTrue(oldTabStaysAFrame())
        // Turning animations off and confirming removes the lingering frame.
        click(ru.animations)
        click(ru.editInstanceConfirm)
        assertFalse(oldTabStaysAFrame())
        // With animations back on and reduce motion on instead, the frame must also be gone.
        click(ru.animations)
        click(ru.reduceMotion)
        click(ru.editInstanceConfirm)
        assertFalse(oldTabStaysAFrame())
    }

    @Test
    fun `a speed limit slows downloads and open logs opens the folder`() = runComposeUiTest {
        val service = openSettings()
        // Every /file/ request gets 400,000 zero bytes.
        val http = StubHttp().apply { route("GET", "/file/.*") { StubReply.bytes(ByteArray(400_000)) } }.start()
        try {
            fun timed(name: String) = measureTimeMillis {
                runBlocking { service.downloader.download(listOf(DownloadTask("${http.baseUrl}/file/$name", File(dir, name)))) }
            }
            // The first download is left out of the timing, so one-off setup does not skew the
            // free run.
            timed("warm-up")
            val free = timed("a")
            slide(ru.settingsBandwidthTitle, 1f)
            onNodeWithText(ru.settingsBandwidthLimit(1)).assertExists()
            val limited = timed("b")
            // The limited run must take over 2 seconds and over three times the free run.
            assertTrue(limited > 2_000 && limited > free * 3, "limited $limited ms, free $free ms")
        } finally {
            http.stop()
        }
        val opened = mutableListOf<String>()
        // Records the paths that would be opened instead of opening them.
        DesktopLauncher.opener = { opened += it }
        click(ru.settingsOpenLogs)
        // Exactly one path, the logs directory, is opened.
        assertEquals(listOf(service.logsDirectoryPath()), opened)
    }

    @Test
    fun `RAM, JVM flags, fullscreen and auto-connect reach the game`() = runComposeUiTest(testTimeout = 3.minutes) {
        // Turning the auto range off gives the game the saved range.
        val service = openSettings(LaunchSettings(backgroundPrewarm = false, minRamMb = 512, maxRamMb = 768))
        runBlocking { service.loginWithPassword("Aurora_Fox", "northern-lights") }
        val auto = MachineMemory.autoRange()
        // Clicking the auto RAM label turns auto off, so the saved 512–768 MB range applies, and
        // fullscreen is switched on.
        listOf(ru.settingsRamAuto(auto.first, auto.last), ru.settingsFullscreen).forEach { click(it) }
        onNode(hasText(ru.settingsManualJvmArgs)).performScrollTo().performTextInput("-XX:+UseSerialGC")
        onNode(hasText(ru.settingsAdditionalJvm)).performScrollTo().performTextInput("-Dhf.flag=1")
        service.launchPreferredAsync()
        waitUntil(timeoutMillis = 120_000) { service.liveLog.value.any { "Max heap" in it } }
        val log = service.liveLog.value.joinToString("\n")
        // The log is copied before the game is stopped, and the assertions run on that copy.
        service.stopGame()
        // The heap flags from the saved range are followed by the manual flag, with the additional
        // flag later on the line; + is escaped in the pattern.
        assertTrue(Regex("JVM arguments: .*-Xms512m -Xmx768m -XX:\\+UseSerialGC .*-Dhf.flag=1").containsMatchIn(log), log)
        // With manual flags set, UseG1GC must not be in the log.
        assertFalse("UseG1GC" in log)
        // Fullscreen and the game server address from standIns.environment reach the game.
        assertTrue("Fullscreen: true" in log && "Server: ${standIns.environment["HF_GAME_SERVER"]}" in log, log)
    }

    @Test
    fun `Java download and browse set that major's Java, a folder without it shows the error`() = runComposeUiTest(testTimeout = 3.minutes) {
        val service = openSettings()
        // The running JVM's feature version, so its own home is a valid Java of this major.
        val major = Runtime.version().feature()
        await(ru.settingsJavaVersionDownload(major))
        click(ru.settingsJavaVersionDownload(major))
        waitUntil(timeoutMillis = 120_000) { !service.isBusy.value }
        await(ru.settingsJavaVersionFound(major, "launcher"))
        val javaHome = File(System.getProperty("java.home"))
        DirectoryPicker.chooser = { _, _ -> javaHome }
        // Browsing to the test JVM's home stores it for the major and marks it manual.
        click(ru.settingsJavaVersionBrowse(major))
        assertEquals(javaHome.absolutePath, service.config.value.javaPaths[major])
        await(ru.settingsJavaVersionFound(major, "manual"))
        DirectoryPicker.chooser = { _, _ -> File(dir, "no-java").apply { mkdirs() } }
        click(ru.settingsJavaVersionBrowse(major))
        // A folder without Java shows the error text and keeps the earlier path.
        await("Не найдена подходящая Java.")
        assertEquals(javaHome.absolutePath, service.config.value.javaPaths[major])
    }

    @Test
    fun `a Java the instances do not need is marked so, and one older than 17 is manual only`() = runComposeUiTest {
        val service = openSettings()
        // Replaces javaPaths with a single entry for Java 8 pointing at the test folder.
        service.updateConfig { it.copy(javaPaths = mapOf(8 to dir.path)) }
        // Java 8 is marked not used and manual only, and no download is offered for it.
        await(ru.settingsJavaVersionNotUsed(8))
        onNodeWithText(ru.settingsJavaVersionManualOnly(8)).assertExists()
        onNodeWithText(ru.settingsJavaVersionDownload(8)).assertDoesNotExist()
    }
}
