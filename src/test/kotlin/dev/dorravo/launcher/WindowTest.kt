/*
 * Tests the launcher's window in three ways: a Compose UI test that renders LauncherWindowContent
 * against a LauncherService, a test that runs the real application on its own thread and reads
 * text from the shown windows' semantics trees, and plain AWT Frame checks of the size limits and
 * maximize. Each test works in a JUnit temporary folder, which holds the launcher home. The
 * startup test must call runStartupBootstrap before the navigation can appear. Tests that open
 * windows dispose or close them at the end.
 */
package dev.dorravo.launcher

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.tooling.ComposeToolingApi
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.application
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.window.LauncherWindowContent
import dev.dorravo.launcher.window.LauncherWindowLimits
import dev.dorravo.launcher.window.WindowAnimations
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.awt.Frame
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The start job: startup progress, the title bar with its download chip, window controls, the last tab. */
@OptIn(ExperimentalTestApi::class)
class WindowTest {
    /**
     * JUnit makes a fresh folder for each test, so homes and saved tabs never carry over between
     * tests.
     */
    @TempDir
    lateinit var dir: File

    private fun service(): LauncherService {
        val home = LauncherHome(dir)
        // If a config file is already saved in dir, that home is reused as it is, so a second call
        // sees what the first service stored; otherwise an offline home is written first.
        return LauncherService(if (home.configFile.exists()) home else offlineHome(dir))
    }

    @Test
    fun `startup progress, then the title bar whose download chip shows the panel and cancels`() = runComposeUiTest {
        val service = service()
        // A bare Frame that is never shown gives the WindowScope a real AWT window to work with.
        val frame = Frame()
        setContent {
            val scope = remember { object : WindowScope { override val window = frame } }
            val ui by service.displayUi.collectAsState()
            val startup by service.startup.collectAsState()
            val drag by service.mrpackDragActive.collectAsState()
            with(scope) {
                // The three trailing lambdas do nothing, so any window action routed through them
                // has no effect here.
                LauncherWindowContent(service, ui, startup.isReady, startup.progress, startup.statusMessage, false, drag, {}, {}, {})
            }
        }
        // Until the bootstrap has run, startup is not ready, so the navigation must not be shown
        // yet.
        onNodeWithText(stringsRu.navHome, useUnmergedTree = true).assertDoesNotExist()
        runBlocking { service.runStartupBootstrap() }
        waitForIdle()
        // The brand title above the Home hero, which shows the default instance of the same name.
        onAllNodesWithText("Horizon Frontier").assertCountEquals(2)
        onNodeWithText(stringsRu.navHome, useUnmergedTree = true).assertExists()

        val gate = CompletableDeferred<Unit>()
        // The body suspends on gate, which is never completed, so the job can end only by being
        // cancelled.
        val job = service.runBusy("Test", "Скачивание файлов игры") { gate.await() }!!
        // The chip appears only after the busy state is recomposed, so the check is retried until
        // it passes instead of being asserted once.
        waitUntil { runCatching { onNodeWithText(stringsRu.downloadActivityLabel).assertExists() }.isSuccess }
        // The title bar's attached panel comes first; the screen's own progress overlay has one too.
        onAllNodesWithText(stringsRu.cancelOperation)[0].performClick()
        waitUntil { job.isCompleted }
        // The job would also be completed by a normal finish; isCancelled shows that the click is
        // what stopped it.
        assertTrue(job.isCancelled)
        waitUntil { runCatching { onNodeWithText(stringsRu.downloadActivityLabel).assertDoesNotExist() }.isSuccess }
        frame.dispose()
    }

    @OptIn(ComposeToolingApi::class)
    @Test
    fun `the start's window gets past startup progress to the app, and its close ends the launcher`() {
        val userHome = System.getProperty("user.home")
        // The real application runs with user.home set to the temp folder, and the offline home is
        // written under it before start; the old value is put back in finally.
        System.setProperty("user.home", dir.path)
        offlineHome(File(dir, ".horizon-frontier-launcher"))
        // application() blocks until the app exits, so it runs on its own thread;
        // exitProcessOnExit = false keeps the JVM alive so the test can join that thread.
        val app = thread { application(exitProcessOnExit = false, content = LauncherMain.mainWindowContent) }
        fun SemanticsNode.texts(): List<String> =
            config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
        // Reads run on the event dispatch thread, and invokeAndWait blocks until texts is filled;
        // texts() walks the unmerged tree, so text inside merged nodes is still found.
        fun windowTexts(): List<String> {
            var texts = emptyList<String>()
            SwingUtilities.invokeAndWait {
                texts = Window.getWindows().filterIsInstance<ComposeWindow>().filter { it.isDisplayable }
                    .flatMap { w -> w.semanticsOwners.flatMap { it.unmergedRootSemanticsNode.texts() } }
            }
            return texts
        }
        try {
            // Polls every 100 ms for at most 30 seconds; failing means the window never got past
            // startup progress.
            val end = System.currentTimeMillis() + 30_000
            while (stringsRu.navHome !in windowTexts()) {
                assertTrue(System.currentTimeMillis() < end, "still on startup progress")
                Thread.sleep(100)
            }
        } finally {
            SwingUtilities.invokeAndWait {
                // WINDOW_CLOSING goes through each window's close handling as a title-bar close
                // would; the later assertFalse checks that this ended the application within the
                // 10-second join.
                Window.getWindows().filterIsInstance<ComposeWindow>().forEach { it.dispatchEvent(WindowEvent(it, WindowEvent.WINDOW_CLOSING)) }
            }
            app.join(10_000)
            System.setProperty("user.home", userHome)
        }
        assertFalse(app.isAlive)
    }

    @Test
    fun `the last tab comes back on the next start`() {
        val first = service()
        // The first service is bootstrapped, switched to Logs and closed before a second service
        // reads the same home, so the tab has to come back from what was saved.
        runBlocking { first.runStartupBootstrap() }
        first.setActiveNavTab("Logs")
        first.close()
        assertEquals("Logs", service().activeNavTab)
    }

    @Test
    fun `maximize fills the screen and restore brings the size back, the window keeps its minimum`() {
        val frame = Frame()
        frame.setBounds(40, 40, 1280, 720)
        LauncherWindowLimits.applyMinimumSize(frame)
        // Once the minimum is applied, a 200×100 request must be clamped up to at least
        // LauncherWindowLimits.minimumSize.
        frame.setSize(200, 100)
        assertTrue(frame.width >= LauncherWindowLimits.minimumSize.width && frame.height >= LauncherWindowLimits.minimumSize.height)
        // The 1280×720 bounds are set again so that restoring has a known size to return to.
        frame.setBounds(40, 40, 1280, 720)
        // toggleMaximize gives true when it maximizes to usableBounds and false when it restores.
        assertTrue(WindowAnimations.toggleMaximize(frame))
        assertEquals(WindowAnimations.usableBounds(frame), frame.bounds)
        assertFalse(WindowAnimations.toggleMaximize(frame))
        assertEquals(1280, frame.width)
        assertEquals(720, frame.height)
        frame.dispose()
    }
}
