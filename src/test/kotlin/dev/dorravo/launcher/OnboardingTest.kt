/*
 * Drives the onboarding flow of App through Compose UI tests, each against a LauncherService built
 * on the test's temporary home and bootstrapped before any content is set. The Java step is
 * checked for the found Java, an install into the launcher's folder, an install into a picked
 * folder, an existing Java and a folder without one. The game step is checked for the files folder
 * choice, the install, Start versus Skip, and a restart. Folder choices go through
 * DirectoryPicker.chooser, which pick overwrites before each click, and waits pair UI text with
 * the service's isBusy flag.
 */
package dev.dorravo.launcher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.platform.DirectoryPicker
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class OnboardingTest {
    @TempDir
    lateinit var dir: File
    private val s = stringsRu

    /**
     * Builds the home with homeFor, the class-wide standIns and a default config, then runs the
     * startup bootstrap to completion before returning, so the UI starts from a finished startup.
     */
    private fun newService(home: File) = LauncherService(homeFor(home, standIns, LauncherConfig())).also { runBlocking { it.runStartupBootstrap() } }

    /**
     * The chooser ignores both of its arguments and returns folder. It stays set after the click,
     * so each later pick must set it again.
     */
    private fun ComposeUiTest.pick(label: String, folder: File) {
        DirectoryPicker.chooser = { _, _ -> folder }
        onNodeWithText(label).performClick()
    }

    private fun ComposeUiTest.await(text: String) = waitUntilAtLeastOneExists(hasText(text), 60_000)

    /**
     * Requires isBusy to be false as well as done, so a condition met while the service is still
     * working does not end the wait.
     */
    private fun ComposeUiTest.awaitIdle(service: LauncherService, done: () -> Boolean) =
        waitUntil(timeoutMillis = 120_000) { !service.isBusy.value && done() }

    /** Completes once [flow] has held a value passing [test], however briefly. */
    private fun <T> seen(flow: StateFlow<T>, test: (T) -> Boolean) = CoroutineScope(Dispatchers.Unconfined).async { flow.first(test) }

    @Test
    fun `the Java step shows the found Java, installs it, takes an existing one and refuses a folder without java`() = runComposeUiTest {
        val service = newService(dir)
        setContent { App(service) }
        val major = runBlocking { service.requiredJavaMajor(service.config.value.mcVersion) }
        // The first screen lists the home of the Java found for the required major; the !! fails
        // the test when none is found.
        await(service.findJava(major)!!.home)

        onNodeWithText(s.onboardingInstallJava).performClick()
        // Installing places the runtime under javaDir as java-<major>, so the test waits for its
        // bin/java to be executable.
        awaitIdle(service) { File(service.home.javaDir(service.config.value), "java-$major/bin/java").canExecute() }
        await(s.settingsJavaVersionFound(major, "launcher"))

        val custom = File(dir, "custom-java")
        pick(s.onboardingInstallCustomJava, custom)
        // A picked install folder gets its own java-<major> subfolder, and that path is stored in
        // javaPaths for the major.
        awaitIdle(service) { service.config.value.javaPaths[major] == File(custom, "java-$major").absolutePath }
        await(File(custom, "java-$major").absolutePath)

        val existing = File(System.getProperty("java.home")).absoluteFile
        pick(s.onboardingPickExistingJava, existing)
        await(existing.path)
        // A folder with no Java in it is refused: screenError is tagged Java and javaPaths keeps
        // the previous choice.
        pick(s.onboardingPickExistingJava, File(dir, "no-java").apply { mkdirs() })
        assertEquals("Java", service.screenError.value?.tag)
        assertEquals(existing.path, service.config.value.javaPaths[major])
    }

    @Test
    fun `the game installs into the chosen folder, Start lands on Home with the prewarm, Skip without it, and a restart keeps it done`() = runComposeUiTest {
        val service = newService(dir)
        var shown by mutableStateOf(service)
        // key(shown) makes App start from fresh state whenever shown is replaced by another
        // service.
        setContent { key(shown) { App(shown) } }
        onNodeWithText(s.onboardingContinue).performClick()
        val meta = File(dir, "game-files")
        pick(s.onboardingPickMetaDir, meta)
        await("${s.onboardingMetaDir} ${meta.absolutePath}")
        onNodeWithText(s.onboardingResetMetaDir).performClick()
        // Resetting returns to the minecraft folder under the home.
        await("${s.onboardingMetaDir} ${File(dir, "minecraft").path}")
        pick(s.onboardingPickMetaDir, meta)

        // Subscribed before the click, so a progress value that appears and clears again during
        // the install is still caught.
        val progressed = seen(service.progress) { it != null }
        onNodeWithText(s.onboardingInstallMinecraft).performClick()
        val version = service.config.value.mcVersion
        awaitIdle(service) { File(meta, "versions/$version/$version.jar").isFile }
        assertTrue(progressed.isCompleted)
        assertTrue(File(meta, "libraries").walk().any { it.isFile })

        onNodeWithText(s.onboardingContinue).performClick()
        // Watched before Start, so the prewarm counted by backgroundActivityCount is seen even if
        // it ends quickly.
        val prewarmed = seen(service.backgroundActivityCount) { it > 0 }
        onNodeWithText(s.onboardingStart).performClick()
        onNodeWithText(s.navHome, useUnmergedTree = true).assertExists()
        waitUntil(timeoutMillis = 60_000) { prewarmed.isCompleted }

        val second = newService(File(dir, "second"))
        val secondPrewarmed = seen(second.backgroundActivityCount) { it > 0 }
        shown = second
        onNodeWithText(s.onboardingSkipMinecraft).performClick()
        onNodeWithText(s.navHome, useUnmergedTree = true).assertExists()
        // Skip lands on Home with no background activity started.
        assertFalse(secondPrewarmed.isCompleted)

        // A new service on the first home, built with a plain LauncherHome, reads the saved
        // config, so onboarding must not show again.
        shown = LauncherService(LauncherHome(dir)).also { runBlocking { it.runStartupBootstrap() } }
        waitForIdle()
        onNodeWithText(s.onboardingTitle).assertDoesNotExist()
        onNodeWithText(s.navHome, useUnmergedTree = true).assertExists()
    }

    companion object {
        /**
         * One standIns for all tests of the class, stopped once after the last.
         */
        private val standIns = startStandIns()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }
}
