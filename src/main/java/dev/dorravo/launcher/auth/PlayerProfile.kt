package dev.dorravo.launcher.auth

import kotlinx.serialization.Serializable

/** The player's page on the server website: pass, standing, skills and clan. */
@Serializable
data class PlayerProfile(
    val username: String,
    val pass: PassStatus = PassStatus(),
    val reputation: Int = 0,
    val achievements: Int = 0,
    val referrals: Int = 0,
    /** ISO date the account was made. */
    val registeredAt: String? = null,
    val topSkills: List<SkillLevel> = emptyList(),
    val clan: String? = null,
    val title: String? = null,
    val telegramLinked: Boolean = false,
)

@Serializable
data class PassStatus(val active: Boolean = false, val daysLeft: Int = 0)

@Serializable
data class SkillLevel(val name: String, val level: Int, val xp: Long)
