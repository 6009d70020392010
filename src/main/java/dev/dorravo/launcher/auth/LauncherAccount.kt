package dev.dorravo.launcher.auth

import dev.dorravo.launcher.util.LauncherJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import java.io.File

enum class AccountType { HORIZON, OFFLINE }

/** The signed-in player: a server website account, whose token also signs the game session. */
@Serializable
data class LauncherAccount(
    val username: String,
    val uuid: String,
    val accessToken: String,
    val type: AccountType = AccountType.HORIZON,
)

/** The current account as state, kept in the launcher home so a restart keeps the session. */
class AccountStore(private val file: File) {
    private val state = MutableStateFlow<LauncherAccount?>(null)
    val currentAccount: StateFlow<LauncherAccount?> = state.asStateFlow()

    fun load() {
        state.value = runCatching { LauncherJson.decodeFromString<LauncherAccount>(file.readText()) }.getOrNull()
    }

    fun save(account: LauncherAccount) {
        file.parentFile?.mkdirs()
        file.writeText(LauncherJson.encodeToString(account))
        state.value = account
    }

    fun clear() {
        file.delete()
        state.value = null
    }
}

/** A sign-in the server refused; [userMessage] is the server's own words for the player. */
class LauncherAuthException(message: String) : Exception(message) {
    fun userMessage(): String = message.orEmpty()
}
