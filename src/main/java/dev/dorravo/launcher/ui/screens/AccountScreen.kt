/*
 * Renders the account screen, choosing between a signed-in profile view and sign-in forms based on
 * the current account held by LauncherService. Config, account, profile and loading status come
 * from the service's state flows and are collected as Compose state, so the layout recomposes when
 * any of them change. The sign-in forms keep field texts, busy flags and messages in remembered
 * MutableState holders. They pass those holders to helpers launched in a composition-bound
 * coroutine scope, and the helpers write their results back. A tab index chooses between password
 * login and Telegram code login or linking, and a row of filter chips changes that index.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.auth.UsernameCheckResult
import dev.dorravo.launcher.auth.UsernameValidator
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.IconGhostButton
import dev.dorravo.launcher.ui.components.PlayerProfilePassport
import dev.dorravo.launcher.ui.components.SettingsGroupDivider
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import kotlinx.coroutines.launch

/**
 * Shows the profile passport for a HORIZON account and the auth forms for any other account type
 * or no account. Profile data is loaded by the effect below, not by this function's caller.
 */
@Composable
fun AccountScreen(service: LauncherService) {
    // Each `by` delegate reads the latest value emitted by its flow, and a new emission triggers
    // recomposition of this function.
    val config by service.config.collectAsState()
    val account by service.accountStore.currentAccount.collectAsState()
    val profile by service.playerProfile.collectAsState()
    val profileLoading by service.playerProfileLoading.collectAsState()
    val strings = appStrings()
    val locale = AppLocale.fromTag(config.ui.locale)
    // Coroutines launched from click handlers run in this scope, so they are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()

    // The effect is keyed on the account type, not the account object. It runs on first
    // composition and again when the type changes, for example from null to HORIZON after a login.
    // A different account with the same type does not restart it.
    LaunchedEffect(account?.type) {
        if (account?.type == AccountType.HORIZON) {
            refreshAccountProfile(service)
        }
    }

    when {
        // A null account makes `account?.type` null, so signed-out users fall through to the auth
        // forms.
        account?.type == AccountType.HORIZON -> {
            Column(
                modifier = Modifier.fillMaxWidth().widthIn(max = 720.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(strings.profileTitle, color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
                // The `let` block returns the passport call's Unit, which is non-null, so the
                // fallback card after `?:` appears only when the profile itself is null.
                profile?.let { p ->
                    PlayerProfilePassport(
                        profile = p,
                        websiteUrl = config.websiteUrl,
                        ui = config.ui,
                        locale = locale,
                        onLogout = { service.logoutHorizonAccount() },
                        onOpenProfile = {
                            val base = config.websiteUrl.trimEnd('/')
                            DesktopLauncher.openUrl("$base/profile/${p.username}")
                        },
                        onRefresh = { scope.launch { refreshNestedAccountProfile(service) } },
                        isLoading = profileLoading,
                    )
                } ?: GlassCard(Modifier.fillMaxWidth()) {
                    // While loading, the card shows only an ellipsis and no retry button, so a
                    // retry cannot start on top of a load already in progress.
                    Text(if (profileLoading) "…" else strings.profileLoadError, color = HfColors.muted)
                    if (!profileLoading) {
                        IconGhostButton(
                            label = strings.profileRetry,
                            icon = HfIcons.refresh,
                            onClick = { scope.launch { refreshAccountProfile(service) } },
                        )
                    }
                }
            }
        }
        else -> {
            AccountAuthForms(service)
        }
    }
}

/**
 * Holds all sign-in form state locally. Only the config and the actions passed to the helpers
 * reach the service.
 */
@Composable
private fun AccountAuthForms(service: LauncherService) {
    // Kept as a State object instead of a delegate because linkTelegramAccount receives the holder
    // and reads config when it runs.
    val configState = service.config.collectAsState()
    val strings = appStrings()
    // Tab 0 is password login and tab 1 is Telegram. The values match the order of the labels in
    // `tabs` below.
    var tab by remember { mutableIntStateOf(0) }
    val tabs = listOf(strings.authTabPassword, strings.authTabTelegram)
    // The username and password holders are shared by both tabs, so text typed on one tab is still
    // present after switching.
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    // The link code the bot expects; empty until a link is requested.
    val telegramCodeState = remember { mutableStateOf("") }
    val telegramCode by telegramCodeState
    val infoState = remember { mutableStateOf("") }
    val info by infoState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val accountBusyState = remember { mutableStateOf(false) }
    val accountBusy by accountBusyState
    val codeBusyState = remember { mutableStateOf(false) }
    val codeBusy by codeBusyState
    val verifyBusyState = remember { mutableStateOf(false) }
    val verifyBusy by verifyBusyState
    val scope = rememberCoroutineScope()

    // Validation reruns only when the username text changes, not on every recomposition.
    val usernameValidation = remember(username) { UsernameValidator.validate(username) }
    val usernameFormatError =
        when (usernameValidation) {
            // An empty field shows no format error. Each button reports the missing name itself
            // when it is clicked.
            UsernameCheckResult.Empty -> null
            UsernameCheckResult.InvalidFormat -> strings.usernameInvalidFormat
            UsernameCheckResult.Reserved -> strings.usernameReserved
            is UsernameCheckResult.Valid -> null
        }
    // Only a Valid result counts, and the link button's enabled state depends on it.
    val usernameOk = usernameValidation is UsernameCheckResult.Valid

    Column(
        modifier = Modifier.fillMaxWidth().widthIn(max = 480.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        GlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(strings.accountTitle, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                Text(strings.accountNotAuth, color = HfColors.muted)
            }
        }
        GlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AuthTabChips(
                    labels = tabs,
                    selected = tab,
                    onSelect = { tab = it },
                )
                // Every tab other than 0 shows the Telegram hint.
                Text(
                    text =
                        when (tab) {
                            0 -> strings.authPasswordHint
                            else -> strings.authTelegramHint
                        },
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    label = { Text(strings.username) },
                    singleLine = true,
                    isError = usernameFormatError != null,
                    supportingText = {
                        if (usernameFormatError != null) {
                            Text(usernameFormatError, color = HfColors.gold)
                        } else if (tab == 1) {
                            Text(strings.authTelegramLinkHint, color = HfColors.muted)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Only tabs 0 and 1 produce form fields. The chips can only set these two indices.
                when (tab) {
                    0 -> {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(strings.password) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
                // This button checks only that the trimmed username is not blank. It does not
                // check the password or the username format before calling the helper.
                GlowButton(
                    text = strings.login,
                    onClick = {
                        error = ""
                        if (username.trim().isBlank()) {
                            // The password tab reuses the "username required" message from the
                            // linking flow.
                            error = strings.usernameRequiredForLink
                            return@GlowButton
                        }
                        scope.launch {
                            // The helper clears the busy flag after either result, so the button is
                            // enabled again even when the login fails.
                            loginWithPassword(accountBusyState, service, usernameState, passwordState, strings, infoState, errorState)
                        }
                    },
                    icon = HfIcons.login,
                    loading = accountBusy,
                    enabled = !accountBusy,
                )
            }
                    1 -> {
                        Text(
                            strings.authTelegramLoginHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        OutlinedTextField(
                            value = password,
                            onValueChange = { password = it },
                            label = { Text(strings.password) },
                            supportingText = { Text(strings.authLinkPasswordHint, color = HfColors.muted) },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Input is upper-cased with the root locale, so locale-specific rules such
                        // as the Turkish dotted i do not apply, and then cut to eight characters.
                        // Typing "ab12cd34ef" stores "AB12CD34".
                        OutlinedTextField(
                            value = code,
                            onValueChange = { code = it.uppercase(java.util.Locale.ROOT).take(8) },
                            label = { Text(strings.telegramCode) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Code login does not require a username. The helper reads the code from
                        // codeState.
                        GlowButton(
                            text = strings.loginByCode,
                            onClick = {
                                error = ""
                                scope.launch {
                                    submitTelegramCode(codeBusyState, service, codeState, strings, infoState, errorState)
                                }
                            },
                            icon = HfIcons.login,
                            loading = codeBusy,
                            enabled = !codeBusy,
                        )
                        SettingsGroupDivider()
                        Text(strings.authTelegramNewPlayerHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        // Clears both the service-level error and the local message before a new
                        // link attempt.
                        GhostButton(
                            text = strings.linkTelegram,
                            onClick = {
                                service.clearError()
                                error = ""
                                val linkName = (usernameValidation as? UsernameCheckResult.Valid)?.username
                                if (linkName != null) {
                                    // A blank password stops here with a message, before any
                                    // coroutine is launched.
                                    if (password.isBlank()) {
                                        error = strings.passwordRequiredForLink
                                        return@GhostButton
                                    }
                                    scope.launch {
                                        // The code shows as soon as the server hands it out, and
                                        // the helper then waits for the bot's confirmation.
                                        linkTelegramAccount(verifyBusyState, linkName, strings, configState, passwordState, telegramCodeState, infoState, service)
                                    }
                                    // Returning here skips the error assignment below, which
                                    // handles only the cases where no valid name exists.
                                    return@GhostButton
                                }
                                error =
                                    when (usernameValidation) {
                                        UsernameCheckResult.Empty -> strings.usernameRequiredForLink
                                        UsernameCheckResult.InvalidFormat -> strings.usernameInvalidFormat
                                        UsernameCheckResult.Reserved -> strings.usernameReserved
                                        is UsernameCheckResult.Valid -> strings.usernameRequiredForLink
                                    }
                            },
                            icon = HfIcons.login,
                            loading = verifyBusy,
                            enabled = !verifyBusy && usernameOk && password.isNotBlank(),
                        )
                        // The link code appears once the link helper writes a non-empty value into
                        // telegramCodeState.
                        telegramCode.takeIf { it.isNotEmpty() }?.let { linkCode ->
                            Text("${strings.telegramCode}: $linkCode", color = HfColors.auroraTeal)
                        }
                    }
                }
            }
        }
        // Errors and info are separate states, so both lines can show at once below the cards.
        if (error.isNotBlank()) {
            Text(error, color = HfColors.gold, style = MaterialTheme.typography.bodySmall)
        }
        if (info.isNotBlank()) {
            Text(info, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Draws one chip per label and reports the index of the clicked chip. The caller decides what each
 * index means.
 */
@Composable
private fun AuthTabChips(
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The selected chip is the one whose list index equals `selected`. An index outside the
        // list leaves every chip unselected.
        labels.forEachIndexed { index, label ->
            HfFilterChip(
                label = label,
                selected = index == selected,
                onClick = { onSelect(index) },
            )
        }
    }
}
