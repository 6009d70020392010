package dev.dorravo.launcher

import dev.dorravo.launcher.launch.JavaRuntimes
import dev.dorravo.launcher.launch.OsRule
import dev.dorravo.launcher.launch.Rule
import dev.dorravo.launcher.launch.Rules
import dev.dorravo.launcher.launch.mavenPath
import dev.dorravo.launcher.util.LauncherJson
import kotlinx.serialization.json.JsonElement
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LaunchRulesTest {
    @Test
    fun `library rules, the last matching rule decides and none matching disallows`() {
        val onlyWindows = listOf(Rule("allow", OsRule("windows")))
        val notOsx = listOf(Rule("allow"), Rule("disallow", OsRule("osx")))
        assertTrue(Rules.allowed(emptyList(), os = "linux"))
        assertFalse(Rules.allowed(onlyWindows, os = "linux"))
        assertTrue(Rules.allowed(onlyWindows, os = "windows"))
        assertTrue(Rules.allowed(notOsx, os = "linux"))
        assertFalse(Rules.allowed(notOsx, os = "osx"))
        assertEquals("org/lwjgl/lwjgl/3.3.3/lwjgl-3.3.3-natives-linux.jar", mavenPath("org.lwjgl:lwjgl:3.3.3:natives-linux"))
    }

    @Test
    fun `arguments keep those whose features are on and fill in the placeholders`() {
        val args = LauncherJson.decodeFromString<List<JsonElement>>(
            """["--username", "${'$'}{auth_player_name}", "--gameDir", "${'$'}{game_directory}",
            {"rules": [{"action": "allow", "features": {"is_demo_user": true}}], "value": "--demo"},
            {"rules": [{"action": "allow", "features": {"is_quick_play_multiplayer": true}}], "value": ["--quickPlayMultiplayer", "${'$'}{quickPlayMultiplayer}"]},
            "${'$'}{unknown}"]""",
        )
        val vars = mapOf("auth_player_name" to "Steve", "game_directory" to "/games/a b", "quickPlayMultiplayer" to "127.0.0.1:25565")
        assertEquals(
            listOf("--username", "Steve", "--gameDir", "/games/a b", "--quickPlayMultiplayer", "127.0.0.1:25565", "\${unknown}"),
            Rules.arguments(args, vars, mapOf("is_quick_play_multiplayer" to true)),
        )
        assertEquals(listOf("--username", "Steve", "--gameDir", "/games/a b", "\${unknown}"), Rules.arguments(args, vars, emptyMap()))
    }

    @Test
    fun `Java majors from old and new version strings`() {
        assertEquals(8, JavaRuntimes.parseMajor("1.8.0_392"))
        assertEquals(17, JavaRuntimes.parseMajor("17.0.15"))
        assertEquals(21, JavaRuntimes.parseMajor("21"))
        assertEquals(25, JavaRuntimes.parseMajor("25-ea"))
    }
}
