/*
 * Builds the launcher's home page from the service's observable state, and re-renders whenever any
 * of that state changes. Side effects keyed on startup, account type, instance list, busy flag and
 * game exit state ask the service to refresh readiness, the player profile, prewarm and the
 * modpack catalog. A non-zero game exit is reported and sends the user to the logs. The column
 * then stacks cards in this order: running-game banner, status message, launch hero, progress or
 * login prompt, launcher update, and one card per modpack with an update.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.errors.ExceptionFilter
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.components.GameSessionBanner
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.HomeLaunchHero
import dev.dorravo.launcher.ui.components.LauncherUpdateConfirmCard
import dev.dorravo.launcher.ui.components.PassSummaryCard
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

import kotlinx.coroutines.launch

/**
 * Только сборки модпаков: инстанс `default` в список не попадает.
 */
fun modpackInstances(instances: List<LauncherInstance>): List<LauncherInstance> =
    instances.filter { it.id != "default" }

@Composable
fun HomeScreen(
    service: LauncherService,
    onOpenAccount: () -> Unit,
    onOpenPacks: () -> Unit,
    onOpenLogs: () -> Unit,
) {
    // Each value is collected from the service's state flows, so a new emission recomposes the
    // whole screen.
    val config by service.config.collectAsState()
    val account by service.accountStore.currentAccount.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val serverStatus by service.serverStatus.collectAsState()
    val serverStatusRefreshing by service.serverStatusRefreshing.collectAsState()
    val launcherUpdate by service.launcherUpdate.collectAsState()
    val modpackUpdates by service.cachedModpackUpdates.collectAsState()
    val readiness by service.readiness.collectAsState()
    val playerProfile by service.playerProfile.collectAsState()
    val playerProfileLoading by service.playerProfileLoading.collectAsState()
    val playerProfileError by service.playerProfileError.collectAsState()
    val startup by service.startup.collectAsState()
    val instances by service.instances.collectAsState()
    // The pack list is filtered again only when the instance list changes, not on every
    // recomposition.
    val packInstances = remember(instances) { modpackInstances(instances) }
    // The keys re-query the service's preferred instance when the pack set or the last chosen
    // instance id changes; other changes reuse the cached result.
    val preferredInstance = remember(packInstances, config.lastInstanceId) {
        service.preferredLaunchInstance()
    }
    val s = appStrings()
    val scope = rememberCoroutineScope()
    var updateDownloading by remember { mutableStateOf(false) }
    var installingPackId by remember { mutableStateOf<String?>(null) }
    // A null account counts as not Horizon here.
    val isHorizon = account?.type == AccountType.HORIZON

    // После старта обновляем готовность, а для аккаунта Horizon — ещё и профиль игрока.
    LaunchedEffect(startup.isReady, isHorizon) {
        // A change to either key cancels a running pass and starts a new one, so signing into
        // Horizon after startup still loads the profile and starts prewarm.
        if (startup.isReady) {
            service.refreshReadiness()
            if (isHorizon) {
                service.refreshPlayerProfile()
                service.startBackgroundPrewarm()
            }
        }
    }
    // Runs on first composition and again for each new instance list, so adding or removing an
    // instance updates the readiness shown in the hero.
    LaunchedEffect(instances) {
        service.refreshReadiness()
    }
    // A game that had already ended when Home was shown is not reported again on coming back.
    val endedBeforeShown = remember { gameProcess?.takeIf { !it.isRunning }?.pid }
    // Игра завершилась с ненулевым кодом не по запросу пользователя — сообщаем об ошибке и открываем логи.
    LaunchedEffect(gameProcess?.isRunning, gameProcess?.exitCode) {
        // The effect restarts when the running flag or exit code changes, and returns early while
        // no process exists or no exit code is known yet.
        val proc = gameProcess ?: return@LaunchedEffect
        val code = proc.exitCode ?: return@LaunchedEffect
        // For example, a crash with exit code 1 is reported and the logs open, exit code 0 is
        // ignored, and a process stopped through the banner is skipped because its stopped flag is
        // set.
        if (!proc.isRunning && code != 0 && !proc.isStopped && proc.pid != endedBeforeShown) {
            service.reportError(
                "Launch ${proc.name}",
                IllegalStateException(s.launchExitError(code)),
            )
            onOpenLogs()
        }
    }
    LaunchedEffect(isBusy, startup.isReady) {
        // Каталог модпаков обновляется, только если кэш устарел.
        if (!isBusy && startup.isReady && !service.isModpackCatalogFresh()) {
            // Failures are caught so the effect does not crash composition. Errors the filter
            // marks as expected are dropped silently, and all others go to the service's error
            // report.
            runCatching { service.refreshModpackCatalog() }
                .onFailure {
                    if (!ExceptionFilter.isExpected(it)) {
                        service.reportError("Check modpack updates", it)
                    }
                }
        }
    }

    // Children are laid out top to bottom with 14 dp gaps, so the order of the blocks below is the
    // on-screen order.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Баннер запущенной игры.
        gameProcess?.let { proc ->
            GameSessionBanner(
                process = proc,
                onStop = { service.stopGame() },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Плашка статуса операций; скрыта, пока идёт работа или игра,
        // и для сообщения, содержащего маркер установки пакета.
        val skipStatus = statusMessage.isBlank() ||
            isBusy ||
            gameProcess != null ||
            statusMessage.contains(s.packInstalledMarker, ignoreCase = true)
        if (!skipStatus) {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                // Shown only when the message is non-blank, no work or game is active, and it
                // lacks the install marker.
                Text(statusMessage, color = HfColors.mint, style = MaterialTheme.typography.bodyMedium)
            }
        }

        HomeLaunchHero(
            instance = preferredInstance,
            serverAddress = config.gameServer.address(),
            status = serverStatus,
            isLoggedIn = isHorizon,
            account = account,
            readiness = readiness,
            isBusy = isBusy,
            isRunning = gameProcess?.isRunning == true,
            isPrimaryPack = packInstances.size > 1,
            autoConnect = config.gameServer.autoConnect,
            onPlay = {
                if (!service.isServerAuthenticated()) onOpenAccount() else service.launchPreferredAsync()
            },
            onOpenFolder = { DesktopLauncher.open(preferredInstance.gameDir) },
            onAccount = onOpenAccount,
            onPacks = onOpenPacks,
            modifier = Modifier.fillMaxWidth(),
        )

        if (isHorizon) {
            PassSummaryCard(
                snapshot = playerProfile,
                loading = playerProfileLoading,
                error = playerProfileError,
                websiteUrl = config.websiteUrl,
                onRefresh = {
                    scope.launch { service.refreshPlayerProfile(forceRefresh = true) }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        } else if (account == null || account?.type != AccountType.HORIZON) {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    s.loginToSeeProgress,
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                GhostButton(
                    text = s.login,
                    onClick = onOpenAccount,
                    icon = HfIcons.login,
                )
            }
        }

        // Copied to a local because a delegated state property cannot be smart-cast to non-null.
        val upd = launcherUpdate
        if (upd != null) {
            // Remembered inside the branch, so the confirm state is discarded whenever the update
            // disappears and starts as false when it returns.
            var showUpdateConfirm by remember { mutableStateOf(false) }
            if (showUpdateConfirm) {
                LauncherUpdateConfirmCard(
                    updateInfo = upd,
                    downloading = updateDownloading,
                    onDownload = {
                        scope.launch {
                            updateDownloading = true
                            // The success and failure paths both fall through to the resets below,
                            // so the spinner and confirm card always close after one attempt. A
                            // successful download result is passed straight to the service to
                            // open.
                            runCatching { service.downloadLauncherUpdate() }
                                .onSuccess { service.openLauncherUpdate(it) }
                                .onFailure {
                                    if (!ExceptionFilter.isExpected(it)) {
                                        service.reportError("Launcher update", it)
                                    }
                                }
                            updateDownloading = false
                            showUpdateConfirm = false
                        }
                    },
                    onCancel = { showUpdateConfirm = false },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        s.launcherUpdateAvailable(upd.version),
                        color = HfColors.gold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The button is disabled and shows a spinner while a download is in progress.
                    GhostButton(
                        text = s.downloadLauncherUpdate,
                        onClick = { showUpdateConfirm = true },
                        enabled = !updateDownloading,
                        loading = updateDownloading,
                        icon = HfIcons.cloudDownload,
                    )
                }
            }
        }

        // Only packs flagged as having an update get a card. Each card offers an install button.
        modpackUpdates.filter { it.hasUpdate }.forEach { upd ->
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    s.packUpdateTitle(upd.pack.name, upd.pack.version),
                    color = HfColors.gold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    s.packUpdateHint,
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                // A single id slot allows one pack install at a time. For example, clicking pack
                // "a" sets the slot to "a": that card shows a spinner, every other button is
                // disabled, and the service's onDone callback clears the slot again.
                val installing = installingPackId == upd.pack.id
                GhostButton(
                    text = s.packUpdateButton,
                    onClick = {
                        installingPackId = upd.pack.id
                        service.installRemotePackAsync(
                            upd.pack,
                            onDone = { installingPackId = null },
                        )
                    },
                    enabled = installingPackId == null && !isBusy,
                    loading = installing,
                    icon = HfIcons.upgrade,
                )
            }
        }

    }
}
