/*
 * Renders the home screen's central launch card for the selected instance as a stateless
 * composable: every flag and callback comes from the caller, and clicks only invoke the passed
 * lambdas. Two values derived up front drive the auth chip, the status text, the Play label and
 * the account button together: whether the account is of the Horizon type, and whether such an
 * account still lacks readiness. The card stacks a header, a chip row, status text, a divider, the
 * Play button and a row of secondary buttons. The two private helpers draw the pill-shaped chips
 * used in the chip row.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.auth.LauncherAccount
import dev.dorravo.launcher.readiness.Readiness
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.update.ServerStatus

/**
 * 首页中央主动作卡：选中实例信息 + 主 Play + 次级动作。
 *
 * 卡片所需的状态（登录、忙碌、运行、就绪等）均由参数传入。
 */
@Composable
fun HomeLaunchHero(
    instance: LauncherInstance,
    serverAddress: String,
    status: ServerStatus,
    isLoggedIn: Boolean,
    account: LauncherAccount?,
    readiness: Readiness,
    isBusy: Boolean,
    isRunning: Boolean,
    isPrimaryPack: Boolean,
    autoConnect: Boolean,
    onPlay: () -> Unit,
    onOpenFolder: () -> Unit,
    onAccount: () -> Unit,
    onPacks: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = appStrings()
    // Horizon login is decided from the account type alone, not from the isLoggedIn parameter,
    // which only feeds the ping indicator; a null account counts as not Horizon.
    val isHorizonLogin = account?.type == AccountType.HORIZON
    // Only a Horizon account can be "not ready"; for any other account this stays false, so
    // readiness has no effect on its label or banner.
    val horizonNotReady = isHorizonLogin && !readiness.isReady()

    GlassCard(modifier = modifier.fillMaxWidth()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // ── 顶部：logo + 实例名 + meta ─────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                HfLogo(size = 48.dp)
                // Weight 1 gives the text column the width left after the 48 dp logo, so a long
                // name wraps to two lines and then ellipsizes instead of pushing the row wider.
                Column(Modifier.weight(1f)) {
                    Text(
                        instance.name,
                        color = HfColors.text,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        buildString {
                            // For example, mcVersion 1.20.1 with installed pack version 3.2 gives
                            // "Fabric 1.20.1 · v3.2"; with a null pack version the suffix is
                            // dropped and only "Fabric 1.20.1" shows.
                            append("Fabric ${instance.mcVersion}")
                            instance.installedPackVersion?.let { append(" · v$it") }
                        },
                        color = HfColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // ── server badge + auth chip row ───────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A 999 dp corner radius exceeds half of any chip height, so the badge draws as a
                // full pill; both chips below use the same radius.
                ServerPingIndicator(
                    status = status,
                    serverAddress = serverAddress,
                    isLoggedIn = isLoggedIn,
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(HfColors.cardHover)
                        .border(1.dp, HfColors.border, RoundedCornerShape(999.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                )
                if (isPrimaryPack) {
                    MetaChip(icon = HfIcons.star, label = strings.primaryPackChip)
                }
                // The Horizon flag is passed as the chip's logged-in argument, so a non-Horizon
                // account appears as offline rather than logged in.
                AuthStatusChip(account, isHorizonLogin, strings)
            }

            // ── 状态指示 ─────────────────────────────────────────────
            if (!isHorizonLogin) {
                Text(
                    strings.playLoginRequired,
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                ReadinessIndicator(readiness = readiness, strings = strings)
                if (horizonNotReady) {
                    Text(
                        strings.minecraftNotReadyBanner,
                        color = HfColors.gold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (autoConnect) {
                    Text(
                        strings.playAutoConnect(serverAddress),
                        color = HfColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            HorizontalDivider(color = HfColors.border)

            // ── Primary Play ──────────────────────────────────────────
            val playLabel = when {
                isRunning -> strings.playButtonRunning
                isBusy -> strings.playButtonBusy
                !isHorizonLogin -> strings.playButtonLogin
                horizonNotReady -> strings.playButtonPrepare
                else -> strings.playButtonLaunch
            }
            GlowButton(
                text = playLabel,
                onClick = onPlay,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isBusy && !isRunning,
                icon = HfIcons.playArrow,
                primary = true,
            )

            // ── 次级动作 row ─────────────────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                IconGhostButton(
                    icon = HfIcons.folderOpen,
                    label = strings.openFolder,
                    onClick = onOpenFolder,
                )
                // Icon and label switch on the Horizon flag: a Horizon account shows a person icon
                // with its username, everyone else a login icon with the login text; both call
                // onAccount.
                IconGhostButton(
                    icon = if (isHorizonLogin) HfIcons.person else HfIcons.login,
                    label = if (isHorizonLogin) {
                        account?.username ?: strings.navAccount
                    } else strings.login,
                    onClick = onAccount,
                )
                // The packs button, like the primary-pack chip, appears only when isPrimaryPack is
                // true.
                if (isPrimaryPack) {
                    IconGhostButton(
                        icon = HfIcons.extension,
                        label = strings.navPacks,
                        onClick = onPacks,
                    )
                }
                // The null check lets the compiler smart-cast account to read username; the name
                // is repeated in mint beside the buttons only for Horizon accounts.
                if (isHorizonLogin && account != null) {
                    Text(
                        account.username,
                        color = HfColors.mint,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 4.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun AuthStatusChip(account: LauncherAccount?, isLoggedIn: Boolean, strings: AppStrings) {
    // Three states: logged in (mint) when the flag is set, offline (gold) when an account exists
    // without it, guest (muted) when there is no account; the flag is checked first, so it wins
    // even if account is null.
    val (label, color) = when {
        isLoggedIn -> strings.authStatusLoggedIn to HfColors.mint
        account != null -> strings.authStatusOffline to HfColors.gold
        else -> strings.authStatusGuest to HfColors.muted
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.10f))
            .border(1.dp, color.copy(alpha = 0.25f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        // contentDescription is null because the label text beside the icon already carries the
        // meaning.
        Icon(
            imageVector = if (isLoggedIn) HfIcons.check else HfIcons.person,
            contentDescription = null,
            tint = color,
            modifier = Modifier.size(14.dp),
        )
        Text(label, color = color, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun MetaChip(icon: ImageVector, label: String) {
    // Same pill layout as the auth chip, but always tinted mint instead of a state colour.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(HfColors.mint.copy(alpha = 0.10f))
            .border(1.dp, HfColors.mint.copy(alpha = 0.25f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = HfColors.mint,
            modifier = Modifier.size(14.dp),
        )
        Text(
            text = label,
            color = HfColors.mint,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
