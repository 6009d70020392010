/*
 * Builds the launcher's root window from the service's state flows. It applies the theme and
 * locale, then shows onboarding until it is marked complete. After that it shows a sidebar and the
 * selected tab inside a progress overlay, with a status toast and an error panel layered at the
 * bottom. The selected tab lives in local Compose state and is copied to the service on every
 * change. Side effects keyed on that tab, the status message, the game process and the screen
 * error handle server polling, profile refresh, toast timing and error-panel lag.
 */
package dev.dorravo.launcher.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.platform.ClipboardUtil
import dev.dorravo.launcher.ui.components.ErrorPanel
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.ProgressOverlayLayout
import dev.dorravo.launcher.ui.components.ScrollablePage
import dev.dorravo.launcher.ui.components.SidebarNav
import dev.dorravo.launcher.ui.components.StatusToast
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.ProvideAppLocale
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.screens.AccountScreen
import dev.dorravo.launcher.ui.screens.HomeScreen
import dev.dorravo.launcher.ui.screens.LogsScreen
import dev.dorravo.launcher.ui.screens.OnboardingScreen
import dev.dorravo.launcher.ui.screens.PacksScreen
import dev.dorravo.launcher.ui.screens.SettingsScreen
import dev.dorravo.launcher.ui.theme.HfTheme
import dev.dorravo.launcher.ui.theme.motionEnabled
import dev.dorravo.launcher.ui.theme.tabTransitionMs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Matches the service's stored tab name against enum names with exact, case-sensitive equality.
 * For example, "Packs" gives Packs, while "packs", an empty string or a name no longer in the enum
 * all fall back to Home.
 */
private fun navTabFromService(service: LauncherService): NavTab =
    NavTab.entries.firstOrNull { it.name == service.activeNavTab } ?: NavTab.Home

/**
 * Collects the display settings, builds the theme config from them, and wraps the main content in
 * the theme and the locale taken from the display locale tag.
 */
@Composable
fun App(service: LauncherService) {
    val config by service.config.collectAsState()
    val displayUi by service.displayUi.collectAsState()
    // themeUi is recomputed only when one of the listed display fields changes. A change to any
    // other displayUi field keeps the earlier copy.
    val themeUi =
        remember(displayUi.liquidGlassMode, displayUi.transparentChrome, displayUi.highContrast, displayUi.contentFontScale, displayUi.glassEffect, displayUi.background, displayUi.reduceMotion, displayUi.locale) {
            // liquidGlassActive is true when either flag is on. For example, liquidGlassMode false
            // with transparentChrome true still gives true.
            displayUi.copy(
                liquidGlassActive = displayUi.liquidGlassMode || displayUi.transparentChrome,
            )
        }
    HfTheme(config = themeUi) {
        ProvideAppLocale(AppLocale.fromTag(displayUi.locale)) {
            LauncherMainContent(service = service)
        }
    }
}

/**
 * Collects every service flow the shell needs, keeps the tab and toast state, runs the effects
 * that react to them, and lays out onboarding or the tabbed shell with overlays.
 */
@Composable
private fun LauncherMainContent(service: LauncherService) {
    val config by service.config.collectAsState()
    val displayUi by service.displayUi.collectAsState()
    val progress by service.progress.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val screenError by service.screenError.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    // The tab is read from the service only once, because remember has no key. After that it
    // changes only through selectTab, either from a click or from a request on navTabRequests.
    var navTab by remember { mutableStateOf(navTabFromService(service)) }
    // Updates local state and the service together, so the service's stored tab always matches
    // what is on screen.
    fun selectTab(tab: NavTab) {
        navTab = tab
        service.setActiveNavTab(tab.name)
    }
    // Trails screenError. It copies a new error at once but clears only after a delay, so the
    // panel still has text while it animates out.
    var displayedError by remember { mutableStateOf(screenError) }
    val launchToast = remember { mutableStateOf<String?>(null) }
    val installToast = remember { mutableStateOf<String?>(null) }
    // Holds the pid of the process that last got a launch toast, so recomposition or effect
    // restarts for the same process do not show a second toast.
    var lastToastPid by remember { mutableStateOf<Long?>(null) }
    // Deduplicates install toasts by exact message text. The same message arriving twice in a row
    // shows only one toast.
    var lastInstallToast by remember { mutableStateOf<String?>(null) }
    // The logs path is read once and kept for as long as this composable stays in the composition.
    val diagSnapshot = remember { service.logsDirectoryPath() }
    val scope = rememberCoroutineScope()
    val account by service.accountStore.currentAccount.collectAsState()
    val busyCancelable by service.busyCancelable.collectAsState()
    // Is false when there is no account or when the account is of any other type.
    val isHorizonSession = account?.type == AccountType.HORIZON

    val strings = appStrings()
    val transitionMs = tabTransitionMs(config.ui)
    val animateTabs = motionEnabled(config.ui)

    // Runs again on every tab change. Status polling is switched on only while Home is selected,
    // and the player profile is refreshed on entering Home only if the server session is
    // authenticated.
    LaunchedEffect(navTab) {
        service.setServerStatusPollingTabActive(navTab == NavTab.Home)
        if (navTab == NavTab.Home && service.isServerAuthenticated()) {
            service.refreshPlayerProfile()
        }
    }

    // The title bar's running-game badge asks for the Logs tab through the service.
    LaunchedEffect(Unit) {
        // Unknown tab names are dropped without effect. The collection runs for as long as this
        // composable stays in the composition.
        service.navTabRequests.collect { name -> NavTab.entries.firstOrNull { it.name == name }?.let(::selectTab) }
    }

    // A toast is shown only once work is no longer busy and the status text contains the installed
    // marker, compared case-insensitively. clearStatusMessage changes statusMessage, which
    // restarts this effect and cancels its coroutine. The toast is therefore launched in the
    // remembered scope so that it outlives that restart.
    LaunchedEffect(statusMessage, isBusy) {
        if (!isBusy && statusMessage.contains(strings.packInstalledMarker, ignoreCase = true) && statusMessage != lastInstallToast) {
            lastInstallToast = statusMessage
            val message = statusMessage
            installToast.value = message
            service.clearStatusMessage()
            scope.launch {
                showInstallToast(message, installToast)
            }
        }
    }

    // Keyed on running state and pid, so it fires when a process starts, stops or is replaced. For
    // example, pid 4120 starting shows one toast, and later restarts of the effect for 4120 show
    // none.
    LaunchedEffect(gameProcess?.isRunning, gameProcess?.pid) {
        val current = gameProcess
        current?.let { proc ->
            if (proc.isRunning && proc.pid != lastToastPid) {
                lastToastPid = proc.pid
                val message = strings.gameLaunched(proc.name)
                launchToast.value = message
                scope.launch {
                    showLaunchToast(message, launchToast)
                }
            }
        }
        // Clearing the remembered pid once the process is gone or stopped lets a later launch that
        // reuses the same pid toast again.
        if (current == null || !current.isRunning) {
            lastToastPid = null
        }
    }

    // Keeps the last error on screen while the panel animates out.
    LaunchedEffect(screenError) {
        if (screenError != null) {
            displayedError = screenError
        } else {
            // If a new error arrives during this wait, the effect restarts and the wait is
            // cancelled. The new error then stays shown instead of being cleared.
            delay(180)
            displayedError = null
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Onboarding takes the whole window until the saved config marks it complete. The sidebar
        // and tabs appear only after that.
        if (!config.onboardingComplete) {
            ScrollablePage(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                // Skip and complete both save onboardingComplete as true. Only complete also
                // starts the background prewarm.
                OnboardingScreen(
                    service = service,
                    onSkip = {
                        service.saveConfig(config.copy(onboardingComplete = true))
                    },
                    onComplete = {
                        service.saveConfig(config.copy(onboardingComplete = true))
                        service.startBackgroundPrewarm()
                    },
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                SidebarNav(
                    tab = navTab,
                    onSelect = { selectTab(it) },
                    scale = displayUi.contentFontScale,
                    config = displayUi,
                    playerName = account?.username,
                    signedIn = isHorizonSession,
                    modifier = Modifier.fillMaxHeight(),
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 20.dp, end = 16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The cancel control is offered only while work is busy and the running
                    // operation can be cancelled. overlayBusy receives the raw cancelable flag.
                    ProgressOverlayLayout(
                        isBusy = isBusy,
                        statusMessage = statusMessage,
                        progress = progress,
                        cancelable = isBusy && busyCancelable,
                        modifier = Modifier.fillMaxSize(),
                        overlayBusy = busyCancelable,
                        onCancel = { service.cancelBusyOperation() },
                    ) {
                        // Tabs animate only when motion is enabled for the current UI config.
                        // Otherwise the same when-mapping renders with no transition, so any
                        // screen change must be made in both branches.
                        if (animateTabs) {
                            AnimatedContent(
                                targetState = navTab,
                                modifier = Modifier.fillMaxSize(),
                                transitionSpec = {
                                    val forward = targetState.ordinal > initialState.ordinal
                                    (
                                        fadeIn(tween(transitionMs)) +
                                            slideInHorizontally(tween(transitionMs, easing = FastOutSlowInEasing)) {
                                                if (forward) it / 8 else -it / 8
                                            }
                                        ) togetherWith (
                                        fadeOut(tween(transitionMs)) +
                                            slideOutHorizontally(tween(transitionMs, easing = FastOutSlowInEasing)) {
                                                if (forward) it / 8 else -it / 8
                                            }
                                        )
                                },
                                label = "nav_tab",
                            ) { tab ->
                            when (tab) {
                                // Home's buttons switch tabs through selectTab, so the service
                                // also records the switch.
                                NavTab.Home -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    HomeScreen(
                                        service = service,
                                        onOpenAccount = { selectTab(NavTab.Account) },
                                        onOpenPacks = { selectTab(NavTab.Packs) },
                                        onOpenLogs = { selectTab(NavTab.Logs) },
                                    )
                                }

                                NavTab.Account -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    AccountScreen(service = service)
                                }

                                // Packs and Logs get no ScrollablePage wrapper here, unlike Home,
                                // Account and Settings.
                                NavTab.Packs -> PacksScreen(
                                    service = service,
                                    onOpenAccount = { selectTab(NavTab.Account) },
                                    modifier = Modifier.fillMaxSize(),
                                )

                                NavTab.Logs -> LogsScreen(
                                    service = service,
                                    modifier = Modifier.fillMaxSize(),
                                )

                                NavTab.Settings -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    SettingsScreen(service = service)
                                }
                            }
                            }
                        } else {
                            when (navTab) {
                                NavTab.Home -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    HomeScreen(
                                        service = service,
                                        onOpenAccount = { selectTab(NavTab.Account) },
                                        onOpenPacks = { selectTab(NavTab.Packs) },
                                        onOpenLogs = { selectTab(NavTab.Logs) },
                                    )
                                }

                                NavTab.Account -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    AccountScreen(service = service)
                                }

                                NavTab.Packs -> PacksScreen(
                                    service = service,
                                    onOpenAccount = { selectTab(NavTab.Account) },
                                    modifier = Modifier.fillMaxSize(),
                                )

                                NavTab.Logs -> LogsScreen(
                                    service = service,
                                    modifier = Modifier.fillMaxSize(),
                                )

                                NavTab.Settings -> ScrollablePage(modifier = Modifier.fillMaxSize()) {
                                    SettingsScreen(service = service)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Toasts are hidden whenever an error is showing. An install toast can show on any tab,
        // but a launch toast makes the toast visible only when Home is not selected.
        AnimatedVisibility(
            visible = screenError == null && (installToast.value != null || (launchToast.value != null && navTab != NavTab.Home)),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .zIndex(90f),
            enter = fadeIn(tween(200)) +
                slideInVertically(tween(280, easing = FastOutSlowInEasing)) { it / 2 },
            exit = fadeOut(tween(160)) +
                slideOutVertically(tween(220, easing = FastOutSlowInEasing)) { it / 2 },
        ) {
            // When both toasts are pending, the launch toast takes precedence over the install
            // toast, except on Home, where the launch toast is not shown.
            val toastText = launchToast.value?.takeIf { navTab != NavTab.Home }
            // toastText is null either when there is no launch toast or when Home is selected, and
            // in both cases the install toast is shown instead if one is pending.
            if (toastText != null) {
                StatusToast(
                    text = toastText,
                    icon = HfIcons.playArrow,
                )
            } else {
                installToast.value?.let { installText ->
                    StatusToast(
                        text = installText,
                        icon = HfIcons.cloudDownload,
                    )
                }
            }
        }

        // Shares the bottom-center slot with the toast but draws above it, at z-index 100 against
        // 90. Its visibility follows the live screenError.
        AnimatedVisibility(
            visible = screenError != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .zIndex(100f),
            enter = fadeIn(tween(200)) +
                slideInVertically(tween(280, easing = FastOutSlowInEasing)) { it / 2 },
            exit = fadeOut(tween(160)) +
                slideOutVertically(tween(220, easing = FastOutSlowInEasing)) { it / 2 },
        ) {
            // Reads displayedError rather than screenError, so the panel still shows the last
            // error while its exit animation runs after screenError turns null.
            displayedError?.let { errorText ->
                ErrorPanel(
                    report = errorText,
                    logPath = diagSnapshot,
                    onClose = { service.clearError() },
                    onCopyDiagnostics = {
                        ClipboardUtil.copy(service.buildDiagnosticsReport())
                    },
                )
            }
        }
    }
}
