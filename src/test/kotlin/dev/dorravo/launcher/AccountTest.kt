/*
 * UI tests that drive `App` with Compose's test runner and check the account flows: form
 * validation, password sign-in, the profile and pass, session restore, sign-out and both Telegram
 * flows. A last test checks `UsernameValidator` directly. Each test builds a `LauncherService` on
 * a fresh temp directory via `homeFor`, sharing one `standIns` started once for the class.
 * Server-side answers are steered mid-test by posting JSON through `stub`. Assertions cover both
 * the shown Russian strings and the service's state.
 */
package dev.dorravo.launcher

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import dev.dorravo.launcher.auth.UsernameCheckResult
import dev.dorravo.launcher.auth.UsernameValidator
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.util.Http
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.io.TempDir
import stubs.WebsiteStub
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

/**
 * `runComposeUiTest` and its finders are experimental API, so the opt-in is needed for the whole
 * class.
 */
@OptIn(ExperimentalTestApi::class)
class AccountTest {
    /**
     * JUnit fills this with a new empty directory per test, so config and account files never
     * carry over between tests.
     */
    @TempDir
    lateinit var dir: File
    private val s = stringsRu

    /**
     * Onboarding is marked done and the start tab is set, so `App` opens straight on that tab.
     * Background prewarm is off. The bootstrap runs to completion before the service is returned,
     * so the UI never shows the startup state.
     */
    private fun service(tab: String = "Account") =
        LauncherService(homeFor(dir, standIns, LauncherConfig(onboardingComplete = true, activeNavTab = tab, launch = LaunchSettings(backgroundPrewarm = false)))).also { runBlocking { it.runStartupBootstrap() } }

    /**
     * Posts `json` to a path under `standIns.website.baseUrl` and returns the response body; the
     * Telegram sign-in test reads the code out of it.
     */
    private fun stub(path: String, json: String) = runBlocking { Http.postJson(standIns.website.baseUrl + path, json) }

    /**
     * Finds the one editable node whose text includes `label`. Replacing the text, rather than
     * appending, lets the same field be typed into again, as the username field is.
     */
    private fun ComposeUiTest.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /**
     * Waits up to 15 seconds for any node with exactly this text.
     */
    private fun ComposeUiTest.await(text: String) = waitUntilAtLeastOneExists(hasText(text), 15_000)

    /**
     * Returns the text after ": " in the first node containing "<telegramCode label>: ", or null
     * when none is shown; for example, "<label>: AB12" gives "AB12". The node's text parts are
     * joined first.
     */
    private fun ComposeUiTest.shownLinkCode(): String? = onAllNodesWithText("${s.telegramCode}: ", substring = true).fetchSemanticsNodes()
        .firstOrNull()?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("")?.substringAfter(": ")

    @Test
    fun `empty, badly formed and reserved usernames and a wrong password show their messages`() = runComposeUiTest {
        val service = service()
        setContent { App(service) }
        onNodeWithText(s.login).performClick()
        // Clicking login with the username still empty shows the required-username message.
        onNodeWithText(s.usernameRequiredForLink).assertExists()
        type(s.username, "no spaces")
        onNodeWithText(s.usernameInvalidFormat).assertExists()
        type(s.username, "Admin")
        onNodeWithText(s.usernameReserved).assertExists()
        type(s.username, "Aurora_Fox")
        type(s.password, "guess")
        onNodeWithText(s.login).performClick()
        await("Wrong username or password")
        // After the rejected password, no account is stored.
        assertNull(service.accountStore.currentAccount.value)
    }

    @Test
    fun `an account from the data file signs in, shows its profile, and refresh picks up the pass`() = runComposeUiTest {
        setContent { App(service()) }
        type(s.username, "Aurora_Fox")
        type(s.password, "northern-lights")
        onNodeWithText(s.login).performClick()
        await("${s.titleLabel}: Pathfinder")
        // Title, clan, the two number values, the skill level and XP, and the inactive pass all
        // come from the signed-in profile.
        listOf("${s.clan}: Frontier Wardens", "1280", "37", s.skillLevel("Archery", 35), s.skillXp(96210), s.passInactive)
            .forEach { onNodeWithText(it).assertExists() }
        onNodeWithText(s.registeredSince(""), substring = true).assertExists()

        // Makes the pass for this user active with 12 days left; the retry button must then reload
        // it.
        stub("/stub/pass", """{"username":"Aurora_Fox","active":true,"daysLeft":12}""")
        onNodeWithText(s.profileRetry).performClick()
        await(s.passRemaining(12))
        onNodeWithText(s.passActive).assertExists()
    }

    @Test
    fun `a restart keeps the session, Home shows the pass card, and sign-out returns to the forms`() = runComposeUiTest {
        // Signs in on a first service, then `restarted` reads only `LauncherHome(dir)`, so the
        // session must have been saved to disk.
        runBlocking { service("Home").loginWithPassword("Brick_Layer", "mortar-and-stone") }
        val restarted = LauncherService(LauncherHome(dir)).also { runBlocking { it.runStartupBootstrap() } }
        setContent { App(restarted) }
        await(s.passInactive)
        onNodeWithText(s.passBuy).assertExists()
        onNodeWithText(s.navProfile, useUnmergedTree = true).performClick()
        await("${s.titleLabel}: Mason")
        onNodeWithText(s.logout).performClick()
        await(s.accountNotAuth)
        // Signing out deletes the saved account file, not just the in-memory session.
        assertFalse(LauncherHome(dir).accountFile.exists())
    }

    @Test
    fun `a sign-in code from the bot signs in`() = runComposeUiTest {
        val service = service()
        setContent { App(service) }
        // Cuts the code out of the response JSON: it takes the text after "code": and trims
        // spaces, quotes, braces and newlines, so {"code":"481516"} gives 481516.
        val code = stub("/stub/bot/code", """{"username":"Mira_tg"}""").substringAfter("\"code\":").trim(' ', '"', '}', '\n')
        onNodeWithText(s.authTabTelegram).performClick()
        type(s.telegramCode, code)
        onNodeWithText(s.loginByCode).performClick()
        await("${s.clan}: Tidewatch")
        assertEquals("Mira_tg", service.accountStore.currentAccount.value?.username)
    }

    @Test
    fun `linking Telegram times out on an expired code, then signs in once the bot confirms`() = runComposeUiTest {
        val service = service()
        setContent { App(service) }
        onNodeWithText(s.authTabTelegram).performClick()
        type(s.username, "Aurora_Fox")
        type(s.password, "northern-lights")
        // A TTL of 0 ms makes the first link attempt end with `telegramLinkTimeout` as its screen
        // error.
        stub("/stub/code-ttl", """{"ms":0}""")
        onNodeWithText(s.linkTelegram).performClick()
        waitUntil(timeoutMillis = 15_000) { service.screenError.value?.friendlyMessage == s.telegramLinkTimeout }
        // The expired code is kept so the next wait can tell a newly issued code apart from it.
        val expired = shownLinkCode()
        // The error is cleared so it cannot be mistaken for the second attempt's result.
        service.clearError()

        // 600000 ms is ten minutes, enough for the code to stay valid through the confirm step.
        stub("/stub/code-ttl", """{"ms":600000}""")
        onNodeWithText(s.linkTelegram).performClick()
        waitUntil(timeoutMillis = 15_000) { shownLinkCode().let { it != null && it != expired } }
        val code = shownLinkCode()!!
        onNodeWithText(s.authLinkBotHint(WebsiteStub.BOT, code)).assertExists()
        // Confirming the code shown on screen completes the link, and the profile screen must then
        // appear.
        stub("/stub/bot/link/$code/confirm", "{}")
        await(s.profileTitle)
        assertEquals("Aurora_Fox", service.accountStore.currentAccount.value?.username)
    }

    @Test
    fun `username rules - bounds, letters, reserved in any case, trimmed`() {
        // Surrounding spaces are trimmed, and the trimmed name is what `Valid` holds.
        assertEquals(UsernameCheckResult.Valid("abc"), UsernameValidator.validate("  abc "))
        // "A_9" repeated five times plus "z" is 16 characters; this is accepted, while the
        // 17-character name below is not.
        assertEquals(UsernameCheckResult.Valid("A_9".repeat(5) + "z"), UsernameValidator.validate("A_9".repeat(5) + "z"))
        // Two characters is too short, and Cyrillic letters and a dash are rejected.
        listOf("ab", "a".repeat(17), "Игрок", "dash-name").forEach { assertEquals(UsernameCheckResult.InvalidFormat, UsernameValidator.validate(it)) }
        // Reserved names match after trimming and regardless of case.
        assertEquals(UsernameCheckResult.Reserved, UsernameValidator.validate(" ADMIN"))
        assertEquals(UsernameCheckResult.Empty, UsernameValidator.validate("  "))
    }

    /**
     * `standIns` is created once when the class loads and shared by every test.
     */
    companion object {
        private val standIns = startStandIns()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }
}
