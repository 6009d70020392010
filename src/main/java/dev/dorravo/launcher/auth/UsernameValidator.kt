/*
 * Checks a raw player name against rules in a fixed order: it trims the name, then tests for
 * empty, then format, then the reserved list. It returns the first rule that fails, or Valid with
 * the trimmed name.
 */
package dev.dorravo.launcher.auth

sealed interface UsernameCheckResult {
    data object Empty : UsernameCheckResult
    data object InvalidFormat : UsernameCheckResult
    data object Reserved : UsernameCheckResult
    data class Valid(val username: String) : UsernameCheckResult
}

/** The server's rules for a player name: 3–16 letters, digits or `_`, and not one it keeps for itself. */
object UsernameValidator {
    private val format = Regex("^[A-Za-z0-9_]{3,16}$")
    /**
     * Names are lowercased before the lookup, so "Admin" and "ADMIN" are both Reserved. A name too
     * short to pass the format, such as " ad ", is InvalidFormat and never reaches this check.
     */
    private val reserved = setOf("admin", "administrator", "moderator", "console", "server", "system", "root", "owner", "support", "horizon")

    fun validate(raw: String): UsernameCheckResult {
        val name = raw.trim()
        return when {
            name.isEmpty() -> UsernameCheckResult.Empty
            !format.matches(name) -> UsernameCheckResult.InvalidFormat
            name.lowercase() in reserved -> UsernameCheckResult.Reserved
            else -> UsernameCheckResult.Valid(name)
        }
    }
}
