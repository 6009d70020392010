/*
 * Starts the app on an empty home and checks the first run: the onboarding screen shows, skipping
 * it reveals the five navigation tabs, and choosing Settings changes the active tab. It also
 * checks that the onboarding flag is saved to disk.
 */
package dev.dorravo.launcher

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AppStartTest {
    @TempDir
    lateinit var home: File

    @Test
    fun `empty home shows onboarding, then home and the five tabs`() = runComposeUiTest {
        // A default `LauncherConfig` has onboarding not done, which is why the onboarding title
        // must appear.
        val service = LauncherService(offlineHome(home, LauncherConfig()))
        runBlocking { service.runStartupBootstrap() }
        setContent { App(service) }
        onNodeWithText(stringsRu.onboardingTitle).assertExists()

        onNodeWithText(stringsRu.onboardingSkipMinecraft).performClick()
        waitForIdle()
        assertTrue(service.config.value.onboardingComplete)
        listOf(stringsRu.navHome, stringsRu.navPacks, stringsRu.navLogs, stringsRu.navAccount, stringsRu.navSettings)
            .forEach { onNodeWithText(it, useUnmergedTree = true).assertExists() }
        onNodeWithText(stringsRu.navSettings, useUnmergedTree = true).performClick()
        waitForIdle()
        assertEquals("Settings", service.activeNavTab)
        // Reloading from `LauncherHome(home)` proves the flag was written to the config file, not
        // only held in memory.
        assertTrue(LauncherHome(home).loadConfig().onboardingComplete)
    }
}
