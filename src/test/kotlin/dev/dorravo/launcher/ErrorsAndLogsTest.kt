/*
 * Tests the error panel, the launcher's log and the Logs screen. The first test signs in with no
 * reachable server and follows the error through the panel's text, its details, the copy and
 * diagnostics buttons that write to the system clipboard, closing the panel, and the line written
 * to logs/launcher.log. The second feeds `LogsScreen` live lines and a game log file and checks
 * the per-level counts after refresh and clear.
 */
package dev.dorravo.launcher

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.ui.screens.LogsScreen
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The error panel with its copy and diagnostics, the launcher's own log, and the Logs screen. */
@OptIn(ExperimentalTestApi::class)
class ErrorsAndLogsTest {
    @TempDir
    lateinit var dir: File

    /**
     * Reads the system clipboard as plain text; the copy and diagnostics buttons are checked
     * through it.
     */
    private fun clipboard() = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String

    @Test
    fun `signing in with the website down shows the error panel, copies it and logs it`() = runComposeUiTest {
        // The home comes from `offlineHome`, and the assertions below expect sign-in to fail with
        // a `ConnectException`.
        val service = LauncherService(offlineHome(dir, LauncherConfig(onboardingComplete = true, activeNavTab = "Account")))
        runBlocking { service.runStartupBootstrap() }
        setContent { App(service) }

        // `onFirst` picks the first matching field in case more than one node carries the label.
        onAllNodes(hasSetTextAction() and hasText(stringsRu.username)).onFirst().performTextInput("Steve_01")
        onAllNodes(hasSetTextAction() and hasText(stringsRu.password)).onFirst().performTextInput("secret")
        onAllNodesWithText(stringsRu.login).onFirst().performClick()
        waitUntil(timeoutMillis = 5_000) { service.screenError.value != null }
        onNodeWithText("Нет связи с сервером.").assertExists()
        onNodeWithText("Проверьте подключение к интернету; возможно, сервер временно недоступен.").assertExists()

        onNodeWithText(stringsRu.errorPanelShowDetails).performClick()
        onNodeWithText("ConnectException", substring = true).assertExists()
        onNodeWithText(stringsRu.errorPanelCopy).performClick()
        assertTrue(clipboard().startsWith("Нет связи с сервером."))
        onNodeWithText(stringsRu.errorPanelDiagnostics).performClick()
        // The diagnostics text must hold the version line and the error under the "Sign in" step.
        assertTrue(clipboard().contains("Horizon Frontier Launcher 2.1.0") && clipboard().contains("Sign in: Нет связи с сервером."))
        // The typed password must not appear in the diagnostics.
        assertTrue(!clipboard().contains("secret"))
        onNodeWithText(stringsRu.errorPanelClose).performClick()
        // `assertDoesNotExist` throws while the text is still shown, so it is wrapped in
        // `runCatching` and polled until it passes.
        waitUntil { runCatching { onNodeWithText("Нет связи с сервером.").assertDoesNotExist() }.isSuccess }

        val log = File(dir, "logs/launcher.log").readText()
        // The failure is logged at ERROR level with the exception name.
        assertTrue(log.contains("[ERROR] Sign in") && log.contains("ConnectException"))
    }

    @Test
    fun `logs show the game's output with level counts, refresh reads the log file and clear empties it`() = runComposeUiTest {
        val service = LauncherService(offlineHome(dir))
        // One line each at INFO, WARN and ERROR gives the counts 3, 1, 1 and 1 checked below.
        listOf("[12:00:01] [main/INFO]: [INFO] Loading world", "[12:00:02] [main/WARN]: [WARN] Slow tick", "[12:00:03] [main/ERROR]: [ERROR] Missing texture")
            .forEach(service::appendLiveLog)
        setContent { LogsScreen(service) }
        onNodeWithText("Все (3)").assertExists()
        onNodeWithText("Ошибки (1)").assertExists()
        onNodeWithText("Предупр. (1)").assertExists()
        onNodeWithText("Инфо (1)").assertExists()

        service.gameLogFile.parentFile.mkdirs()
        // After refresh the file's two lines replace the three live lines, so the total becomes 2.
        service.gameLogFile.writeText("[12:00:01] [main/INFO]: [INFO] Loading world\n[12:00:09] [main/INFO]: [INFO] Stopping\n")
        onNodeWithText("Обновить").performClick()
        onNodeWithText("Все (2)").assertExists()
        onNodeWithText("[12:00:09] [main/INFO]: [INFO] Stopping").assertExists()

        onNodeWithText("Очистить буфер").performClick()
        // Clearing empties `liveLog` itself, not just the view.
        assertEquals(emptyList(), service.liveLog.value)
        onNodeWithText("Все (0)").assertExists()
    }
}
