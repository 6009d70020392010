package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.auth.PassStatus
import dev.dorravo.launcher.auth.PlayerProfile
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.util.mcHeadAvatarUrl
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

private const val PASS_EXPIRING_DAYS = 3

/** Home's card: the pass state and days left, with buy, extend and vote links to the website. */
@Composable
fun PassSummaryCard(
    snapshot: PlayerProfile?,
    loading: Boolean,
    error: String?,
    websiteUrl: String,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val s = appStrings()
    GlassCard(modifier = modifier) {
        when {
            snapshot != null -> PassBlock(snapshot.pass, websiteUrl, s)
            loading -> Text("…", color = HfColors.muted)
            else -> {
                Text(error ?: s.profileLoadError, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                GhostButton(s.profileRetry, onRefresh, icon = HfIcons.refresh)
            }
        }
    }
}

@Composable
private fun PassBlock(pass: PassStatus, websiteUrl: String, s: AppStrings) {
    val base = websiteUrl.trimEnd('/')
    val (label, color) = when {
        !pass.active -> s.passInactive to HfColors.muted
        pass.daysLeft <= PASS_EXPIRING_DAYS -> s.passExpiringSoon to HfColors.gold
        else -> s.passActive to HfColors.mint
    }
    Text(label, color = color, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    if (pass.active) Text(s.passRemaining(pass.daysLeft), color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        GhostButton(if (pass.active) s.passRenew else s.passBuy, { DesktopLauncher.openUrl("$base/pass") })
        GhostButton(s.passVoteFree, { DesktopLauncher.openUrl("$base/vote") })
    }
}

/** The Account tab's profile: head, name, title and clan, pass, standing, top skills and Telegram. */
@Composable
fun PlayerProfilePassport(
    profile: PlayerProfile,
    websiteUrl: String,
    ui: UiConfig,
    locale: AppLocale,
    onLogout: () -> Unit,
    onOpenProfile: () -> Unit,
    onRefresh: () -> Unit,
    isLoading: Boolean,
) {
    val s = appStrings()
    val avatarSize = (56 * ui.contentFontScale.coerceIn(0.85f, 1.45f)).dp
    GlassCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            RemoteIcon(mcHeadAvatarUrl(profile.username), HfIcons.person, profile.username, Modifier.size(avatarSize).clip(RoundedCornerShape(10.dp)))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(profile.username, color = HfColors.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                profile.title?.let { Text("${s.titleLabel}: $it", color = HfColors.gold, style = MaterialTheme.typography.bodySmall) }
                profile.clan?.let { Text("${s.clan}: $it", color = HfColors.muted, style = MaterialTheme.typography.bodySmall) }
                profile.registeredAt?.let { Text(s.registeredSince(formatDate(it, locale)), color = HfColors.muted, style = MaterialTheme.typography.bodySmall) }
            }
        }
        SettingsGroupDivider()
        PassBlock(profile.pass, websiteUrl, s)
        SettingsGroupDivider()
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Stat(s.reputation, profile.reputation.toString())
            Stat(s.achievements, profile.achievements.toString())
            Stat(s.referrals, profile.referrals.toString())
        }
        if (profile.topSkills.isNotEmpty()) {
            SettingsGroupDivider()
            Text(s.topSkills, color = HfColors.text, style = MaterialTheme.typography.titleSmall)
            profile.topSkills.forEach { skill ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(s.skillLevel(skill.name, skill.level), color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
                    Text(s.skillXp(skill.xp), color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        SettingsGroupDivider()
        Text(
            if (profile.telegramLinked) s.telegramLinked else s.telegramNotLinked,
            color = if (profile.telegramLinked) HfColors.mint else HfColors.muted,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            GhostButton(s.profileRetry, onRefresh, enabled = !isLoading, loading = isLoading, icon = HfIcons.refresh)
            GhostButton(s.profileOpenOnSite, onOpenProfile)
            GhostButton(s.logout, onLogout, icon = HfIcons.login)
        }
    }
}

@Composable
private fun Stat(label: String, value: String) {
    Column {
        Text(value, color = HfColors.mint, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(label, color = HfColors.muted, style = MaterialTheme.typography.labelSmall)
    }
}

private fun formatDate(iso: String, locale: AppLocale): String =
    runCatching { LocalDate.parse(iso.take(10)).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.forLanguageTag(locale.tag))) }
        .getOrDefault(iso)
