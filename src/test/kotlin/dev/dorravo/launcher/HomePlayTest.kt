/*
 * End-to-end play tests against a fresh `standIns` per test: download with cancel and resume,
 * launch with the signed-in account, stop, exit-code handling and auto-close, the server ping, and
 * installing or choosing Java. `signedIn` builds, bootstraps and signs in a service before any UI
 * is set. Each test polls service state and shown text with long timeouts, because downloads and
 * the game process run in the background.
 */
package dev.dorravo.launcher

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import dev.dorravo.launcher.config.DownloadSettings
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.window.AutoCloseOnGameExit
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import stubs.GameServerStub
import stubs.StandIns
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class HomePlayTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each test gets its own `standIns`, stopped in `finally` even when the test fails. The ping
     * test needs its own because it stops them midway.
     */
    private fun <T> withStandIns(block: (StandIns) -> T): T {
        val standIns = startStandIns()
        try {
            return block(standIns)
        } finally {
            standIns.stop()
        }
    }

    /**
     * Fixed 128–256 MB heap and no prewarm, so the launched game is small and nothing starts on
     * its own.
     */
    private val small = LaunchSettings(autoRam = false, minRamMb = 128, maxRamMb = 256, backgroundPrewarm = false)

    /**
     * `limitMbps` 0 is passed as the download limit by default. The first test passes 1 to slow
     * downloads enough to cancel mid-way.
     */
    private fun signedIn(standIns: StandIns, launch: LaunchSettings = small, limitMbps: Int = 0): LauncherService {
        val config = LauncherConfig(onboardingComplete = true, launch = launch, downloads = DownloadSettings(bandwidthLimitMbps = limitMbps))
        val service = LauncherService(homeFor(dir, standIns, config))
        runBlocking { service.runStartupBootstrap() }
        runBlocking { service.loginWithPassword("Aurora_Fox", "northern-lights") }
        return service
    }

    /**
     * Matches by substring and waits up to 60 seconds by default.
     */
    private fun ComposeUiTest.waitForText(text: String, timeoutMs: Long = 60_000) =
        waitUntil(timeoutMillis = timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `Play downloads with progress, Cancel stops it, Play resumes, runs the game with the account and Stop ends it`() = withStandIns { standIns ->
        runComposeUiTest {
            val service = signedIn(standIns, limitMbps = 1)
            // A mod disabled in the pack's contents is not loaded by the game.
            val instance = service.preferredLaunchInstance()
            File(instance.gameDir, "mods").apply { mkdirs() }.let { File(it, "kept.jar").writeText("a"); File(it, "off.jar").writeText("b") }
            // Disables `off.jar` in the instance's contents while `kept.jar` stays enabled, so the
            // launch log below must list only `kept.jar`.
            runBlocking { service.setInstanceContentEnabled(instance, "mods/off.jar", false) }
            setContent { App(service) }
            onNodeWithText(stringsRu.playButtonPrepare).performClick()
            // Cancel is clicked only once some bytes have arrived, so it interrupts a running
            // download.
            waitUntil(timeoutMillis = 30_000) { (service.progress.value?.downloadedBytes ?: 0) > 0 }
            onNodeWithText("Загрузка файлов игры…").assertExists()
            onNodeWithText(stringsRu.cancelOperation).performClick()
            // After the cancel finishes, the service is idle and no game process was started.
            waitUntil(timeoutMillis = 10_000) { !service.isBusy.value }
            assertNull(service.gameProcess.value)

            // Resets the download settings to their defaults, so the second Play is not slowed.
            service.updateConfig { it.copy(downloads = DownloadSettings()) }
            onNodeWithText(stringsRu.playButtonPrepare).performClick()
            waitUntil(timeoutMillis = 60_000) { service.liveLog.value.any { "Mods enabled" in it } }
            // Exactly one mod is enabled, and it is the kept one.
            assertTrue(service.liveLog.value.any { "Mods enabled: 1 [kept.jar]" in it })
            val process = service.gameProcess.value!!
            assertTrue(process.isRunning)
            waitForText("Horizon Frontier · PID ${process.pid}")
            // `getValue` throws if `standIns` does not set `HF_GAME_SERVER`.
            val server = standIns.environment.getValue("HF_GAME_SERVER")
            val account = service.accountStore.currentAccount.value!!
            assertTrue(service.liveLog.value.any { "Player: Aurora_Fox (${account.uuid})" in it })

            onNodeWithText(stringsRu.navLogs, useUnmergedTree = true).performClick()
            waitForText("Server: $server")
            onNodeWithText(stringsRu.navHome, useUnmergedTree = true).performClick()
            waitForText("Стоп")
            onNodeWithText("Стоп").performClick()
            waitUntil(timeoutMillis = 15_000) { service.gameProcess.value?.isRunning == false }
            assertTrue(service.gameProcess.value!!.isStopped)
            waitForText("Игра остановлена")
            // Stopping the game by hand leaves no screen error.
            assertNull(service.screenError.value)
        }
    }

    @Test
    fun `a game exiting with code 3 reports it and opens Logs, a clean exit closes the launcher`() = withStandIns { standIns ->
        runComposeUiTest {
            // With `autoCloseOnExit` on, a clean exit must trigger the close callback.
            val service = signedIn(standIns, small.copy(autoCloseOnExit = true))
            // The extra JVM args set the exit code and run time of the launched game process; 3
            // here means a failed run.
            service.instanceManager.saveLaunch("default", small.copy(additionalJvmArgs = "-Dstandin.exitCode=3 -Dstandin.runMs=100"))
            var closed = false
            setContent {
                App(service)
                AutoCloseOnGameExit(service) { closed = true }
            }
            onNodeWithText(stringsRu.playButtonPrepare).performClick()
            waitForText(stringsRu.launchExitError(3))
            // A non-zero exit switches to the Logs tab and does not close the launcher.
            assertEquals("Logs", service.activeNavTab)
            assertFalse(closed)

            onNodeWithText(stringsRu.errorPanelClose).performClick()
            // Exit code 0 for the next run, which should close the launcher.
            service.instanceManager.saveLaunch("default", small.copy(additionalJvmArgs = "-Dstandin.exitCode=0 -Dstandin.runMs=100"))
            onNodeWithText(stringsRu.navHome, useUnmergedTree = true).performClick()
            onNodeWithText(stringsRu.playButtonLaunch).performClick()
            // `closed` is only set by the `AutoCloseOnGameExit` callback.
            waitUntil(timeoutMillis = 30_000) { closed }
            assertEquals(0, service.gameProcess.value?.exitCode)
        }
    }

    @Test
    fun `the ping shows the stand-in server's players, and offline once it is down`() = withStandIns { standIns ->
        runComposeUiTest {
            val service = signedIn(standIns)
            setContent { App(service) }
            runBlocking { service.refreshServerStatus() }
            // The online and maximum player counts come from `GameServerStub`'s constants.
            waitForText("${GameServerStub.PLAYERS_ONLINE}/${GameServerStub.PLAYERS_MAX}")
            // Stopping `standIns` mid-test makes the next ping fail, which must show "offline".
            standIns.stop()
            runBlocking { service.refreshServerStatus() }
            waitForText("offline")
        }
    }

    @Test
    fun `Java comes from the runtime service, and only a folder with that major's java is taken by hand`() = withStandIns { standIns ->
        val service = signedIn(standIns)
        // Uses the running JVM's feature version as the major to install.
        val major = Runtime.version().feature()
        service.installJavaAsync(major)
        // `installJavaAsync` returns at once, so this polls `isBusy` every 100 ms until the
        // install ends.
        while (service.isBusy.value) Thread.sleep(100)
        assertNull(service.screenError.value)
        val installed = service.findJava(major)!!
        assertEquals("launcher", installed.source)
        // A folder without that major's Java is refused, and the source stays "launcher".
        assertFalse(service.setJavaPath(major, File(dir, "instances")))
        // The installed home is accepted as a manual path, and the source changes to "manual".
        assertTrue(service.setJavaPath(major, File(installed.home)))
        assertEquals("manual", service.findJava(major)!!.source)
    }
}
