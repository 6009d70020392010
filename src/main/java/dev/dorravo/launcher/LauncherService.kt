/*
 * Holds the launcher window's whole state as read-only StateFlows over private mutable ones, and
 * runs all its coroutines in one supervised scope on the Default dispatcher. Config changes go
 * through saveConfig, which updates the flow, the avatar URL and the file on disk. Foreground work
 * goes through runBusy, which allows one job at a time and owns the busy flag, status text and
 * progress bar. Background prewarm and Modrinth jobs run beside it and report through the single
 * instanceOperation slot. runStartupBootstrap is expected to run first: it starts the logger,
 * restores the account, reads the instances and starts the readiness check, server ping and update
 * check.
 */
package dev.dorravo.launcher

import dev.dorravo.launcher.auth.AccountStore
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.auth.LauncherAccount
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.auth.PlayerProfile
import dev.dorravo.launcher.auth.WebsiteClient
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.download.DownloadProgress
import dev.dorravo.launcher.download.Downloader
import dev.dorravo.launcher.download.DownloadTask
import dev.dorravo.launcher.errors.ErrorReport
import dev.dorravo.launcher.errors.ExceptionFilter
import dev.dorravo.launcher.instance.ContentEntry
import dev.dorravo.launcher.instance.ContentScanProgress
import dev.dorravo.launcher.instance.ContentScanner
import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.InstanceManager
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModLoader
import dev.dorravo.launcher.instance.PackInstaller
import dev.dorravo.launcher.instance.setContentEnabled
import dev.dorravo.launcher.launch.FoundJava
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.launch.GameVersion
import dev.dorravo.launcher.launch.JavaRuntimes
import dev.dorravo.launcher.launch.LaunchPipeline
import dev.dorravo.launcher.launch.LoaderVersion
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.loader.FabricMeta
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.logging.AppLogger
import dev.dorravo.launcher.modrinth.ModrinthClient
import dev.dorravo.launcher.modrinth.ModrinthSearchResult
import dev.dorravo.launcher.modrinth.ModrinthVersionDetail
import dev.dorravo.launcher.modrinth.browseFacets
import dev.dorravo.launcher.modrinth.installModrinthVersion
import dev.dorravo.launcher.modrinth.modrinthLoaders
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.readiness.Readiness
import dev.dorravo.launcher.readiness.checkReadiness
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.util.avatarBaseUrl
import dev.dorravo.launcher.update.ModpackUpdate
import dev.dorravo.launcher.update.RemotePack
import dev.dorravo.launcher.update.ServerPing
import dev.dorravo.launcher.update.ServerStatus
import dev.dorravo.launcher.update.UpdateInfo
import dev.dorravo.launcher.update.WebsiteUpdates
import dev.dorravo.launcher.util.HttpStatusException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

/** What the window shows while the startup bootstrap runs. */
data class StartupState(val isReady: Boolean = false, val progress: Float = 0f, val statusMessage: String = "")

/** A long install on one instance, shown in the title bar's progress panel. */
data class InstanceOperation(val instanceId: String, val title: String, val statusText: String, val progress: DownloadProgress?)

/**
 * Everything the window's screens read and do: config, account, instances, downloads, the game,
 * the server's status, errors and logs. One instance per window.
 */
class LauncherService(val home: LauncherHome = LauncherHome()) {
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope; close()
     * cancels it, and nothing launched in it afterwards runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // ── Config and window state ──────────────────────────────────────────────
    private val configState = MutableStateFlow(home.loadConfig())
    val config: StateFlow<LauncherConfig> = configState.asStateFlow()
    /**
     * Null means no Settings draft is open, so displayUi falls back to the saved config's ui.
     */
    private val uiDraft = MutableStateFlow<UiConfig?>(null)
    /** The interface settings the window shows: the Settings draft while one is open, else the saved ones. */
    val displayUi: StateFlow<UiConfig> =
        combine(configState, uiDraft) { c, d -> d ?: c.ui }.stateIn(scope, SharingStarted.Eagerly, configState.value.ui)
    /**
     * Starts not ready at zero progress; only runStartupBootstrap moves it on.
     */
    private val startupState = MutableStateFlow(StartupState())
    val startup: StateFlow<StartupState> = startupState.asStateFlow()
    private val mrpackDrag = MutableStateFlow(false)
    val mrpackDragActive: StateFlow<Boolean> = mrpackDrag.asStateFlow()
    /**
     * Volatile because window callbacks write it while shouldPollServerStatus may read it on
     * another thread; it starts true so polling can begin before the first focus event.
     */
    @Volatile
    private var windowFocused = true

    /**
     * Read from the saved config on every access, so it is not observable; collect config to
     * follow changes.
     */
    val activeNavTab: String get() = configState.value.activeNavTab

    /** The label table of the saved language, for texts the service writes itself. */
    val strings: AppStrings get() = AppLocale.fromTag(configState.value.ui.locale).strings
    /**
     * Recomputed from the current config on each read, so a language change applies to the next
     * message.
     */
    private val english get() = AppLocale.fromTag(configState.value.ui.locale) == AppLocale.EN
    /**
     * Any locale other than EN gets the Russian text: with locale EN, t("Отменено", "Cancelled")
     * gives "Cancelled", and with any other locale it gives "Отменено".
     */
    private fun t(ru: String, en: String) = if (english) en else ru

    /**
     * The avatar base URL is a top-level value outside this class, so it is seeded here from the
     * loaded config and then kept in step by saveConfig.
     */
    init {
        avatarBaseUrl = configState.value.services.avatarUrl
    }

    /**
     * The in-memory value is set before the write, so the window shows the change even when saving
     * to disk fails; that failure is only logged, never thrown.
     */
    fun saveConfig(config: LauncherConfig) {
        configState.value = config
        avatarBaseUrl = config.services.avatarUrl
        runCatching { home.saveConfig(config) }.onFailure { AppLogger.error("Cannot save config", it) }
    }

    /**
     * Applies the change to the current snapshot and saves it through saveConfig, so the avatar
     * URL and disk copy follow too.
     */
    fun updateConfig(change: (LauncherConfig) -> LauncherConfig) = saveConfig(change(configState.value))

    /**
     * Stored in the config so the chosen tab survives a restart.
     */
    fun setActiveNavTab(name: String) = updateConfig { it.copy(activeNavTab = name) }

    /**
     * With no collector a request is simply dropped; with one, up to four requests can wait in the
     * buffer before tryEmit starts failing.
     */
    private val navRequests = MutableSharedFlow<String>(extraBufferCapacity = 4)
    /** Tabs asked for from outside the screens, such as the title bar's running-game badge. */
    val navTabRequests: SharedFlow<String> = navRequests.asSharedFlow()

    /**
     * tryEmit never suspends, so click handlers can call this; its result is ignored, so a request
     * that does not fit the buffer is lost.
     */
    fun requestNavTab(name: String) {
        navRequests.tryEmit(name)
    }

    fun setWindowFocused(focused: Boolean) {
        windowFocused = focused
    }

    fun setMrpackDragActive(active: Boolean) {
        mrpackDrag.value = active
    }

    /** Previews interface settings before they are saved; null drops the preview. */
    fun setUiDraft(ui: UiConfig?) {
        uiDraft.value = ui
    }

    /**
     * The steps run in a fixed order: the logger first so later steps can log, then the account,
     * then instances, because refreshReadiness picks its instance from the loaded list. Progress
     * goes 0.1, 0.35, 0.6, 0.85, then 1 when ready.
     */
    suspend fun runStartupBootstrap() {
        // Every step keeps isReady false and picks its text in the saved language at the moment it
        // runs.
        fun step(progress: Float, ru: String, en: String) {
            startupState.value = StartupState(false, progress, t(ru, en))
        }
        step(0.1f, "Загрузка настроек…", "Loading settings…")
        AppLogger.init(home.logsDir)
        AppLogger.info("Launcher starting in ${home.dir}")
        step(0.35f, "Вход в аккаунт…", "Restoring the session…")
        accountStore.load()
        step(0.6f, "Чтение сборок…", "Reading instances…")
        // Must come before refreshReadiness; with an empty list preferredLaunchInstance would fall
        // back to an unsaved placeholder.
        reloadInstances()
        step(0.85f, "Проверка готовности…", "Checking readiness…")
        // Only launches the check, so the window is marked ready without waiting for it.
        refreshReadiness()
        // The ping and update check are not awaited, so a slow network never holds back startup; a
        // failure in either ends only its own child.
        scope.launch { refreshServerStatus() }
        scope.launch { checkLauncherUpdate() }
        startupState.value = StartupState(true, 1f, "")
    }

    /**
     * Cancelling the scope stops the busy job, prewarm, Modrinth jobs and the eager collectors
     * behind displayUi and cachedModpackUpdates.
     */
    fun close() {
        AppLogger.info("Launcher closing")
        scope.cancel()
    }

    // ── Busy operations and progress ─────────────────────────────────────────
    private val progressState = MutableStateFlow<DownloadProgress?>(null)
    val progress: StateFlow<DownloadProgress?> = progressState.asStateFlow()
    private val statusState = MutableStateFlow("")
    val statusMessage: StateFlow<String> = statusState.asStateFlow()
    private val busyState = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = busyState.asStateFlow()
    /**
     * Drives whether the window offers Cancel for the current runBusy job; reset to false when the
     * job ends.
     */
    private val busyCancelableState = MutableStateFlow(false)
    val busyCancelable: StateFlow<Boolean> = busyCancelableState.asStateFlow()
    /**
     * A counter rather than a flag, so overlapping background downloads keep the chip shown until
     * the last one ends.
     */
    private val backgroundCount = MutableStateFlow(0)
    val backgroundActivityCount: StateFlow<Int> = backgroundCount.asStateFlow()
    /**
     * One slot shared by prewarm and Modrinth jobs; the latest writer wins.
     */
    private val instanceOperationState = MutableStateFlow<InstanceOperation?>(null)
    val instanceOperation: StateFlow<InstanceOperation?> = instanceOperationState.asStateFlow()
    /**
     * The most recent runBusy job; it is never cleared, and cancelling a finished job does
     * nothing.
     */
    private var busyJob: Job? = null

    /**
     * Given a reader of the current download settings rather than a copy, so Settings changes can
     * reach it without rebuilding it.
     */
    val downloader = Downloader { configState.value.downloads }

    fun clearStatusMessage() {
        statusState.value = ""
    }

    fun setStatus(message: String) {
        statusState.value = message
    }

    fun setProgress(progress: DownloadProgress?) {
        progressState.value = progress
    }

    /**
     * Runs one foreground operation: busy state, status text and progress while it runs, Cancel
     * when [cancelable], and the error panel when it fails. Returns null while another one runs.
     */
    fun runBusy(tag: String, status: String, cancelable: Boolean = true, block: suspend CoroutineScope.() -> Unit): Job? {
        // Refuses while a job runs, returning null without touching status or progress and without
        // running block.
        if (busyState.value) return null
        busyState.value = true
        busyCancelableState.value = cancelable
        statusState.value = status
        // Clears any bar left by earlier work so the new job starts without one.
        progressState.value = null
        // Launched in the service scope, not the caller's, so the work outlives the screen that
        // started it.
        val job = scope.launch {
            try {
                block()
            } catch (e: Throwable) {
                // Failures ExceptionFilter counts as expected leave only a "Cancelled" status; all
                // others go through reportError to the log and error panel.
                if (ExceptionFilter.isExpected(e)) statusState.value = t("Отменено", "Cancelled") else reportError(tag, e)
            } finally {
                busyState.value = false
                busyCancelableState.value = false
                progressState.value = null
            }
        }
        busyJob = job
        return job
    }

    /** Counts a background download (prewarm) for the title bar's download chip while [block] runs. */
    suspend fun <T> inBackground(block: suspend () -> T): T {
        // update is atomic, so concurrent background blocks count correctly; the finally
        // decrements even on failure or cancellation, e.g. two downloads give 2, and when one ends
        // it drops to 1.
        backgroundCount.update { it + 1 }
        try {
            return block()
        } finally {
            backgroundCount.update { it - 1 }
        }
    }

    fun setInstanceOperation(operation: InstanceOperation?) {
        instanceOperationState.value = operation
    }

    /**
     * Reaches only the runBusy job; prewarm and Modrinth jobs are not affected.
     */
    fun cancelBusyOperation() {
        busyJob?.cancel()
    }

    // ── Errors, logs and diagnostics ─────────────────────────────────────────
    private val errorState = MutableStateFlow<ErrorReport?>(null)
    val screenError: StateFlow<ErrorReport?> = errorState.asStateFlow()
    /**
     * ArrayDeque is not thread-safe, so every access is under synchronized on it; it holds the ten
     * newest reports.
     */
    private val recentErrors = ArrayDeque<ErrorReport>()
    private val liveLogState = MutableStateFlow<List<String>>(emptyList())
    /** The running game's output, newest last, bounded. */
    val liveLog: StateFlow<List<String>> = liveLogState.asStateFlow()
    /**
     * A fixed file name under the logs folder; readLogSnapshot reads it.
     */
    val gameLogFile: File get() = File(home.logsDir, "game-latest.log")

    /**
     * Expected failures are dropped before logging. Others are logged, turned into a report in the
     * saved language, added to the recent list (an eleventh report pushes out the oldest) and
     * shown.
     */
    fun reportError(tag: String, error: Throwable) {
        if (ExceptionFilter.isExpected(error)) return
        AppLogger.error(tag, error)
        val report = ErrorReport.from(tag, error, english)
        synchronized(recentErrors) {
            recentErrors.addLast(report)
            while (recentErrors.size > 10) recentErrors.removeFirst()
        }
        // Only the latest report is shown; a newer error replaces an older one until clearError.
        errorState.value = report
    }

    fun clearError() {
        errorState.value = null
    }

    fun logsDirectoryPath(): String = home.logsDir.absolutePath

    fun appendLiveLog(line: String) {
        // Each append copies the list and keeps the last 5,000 lines, so at 5,000 lines adding one
        // drops the oldest.
        liveLogState.update { (it + line).takeLast(LIVE_LOG_LINES) }
    }

    fun clearLiveLog() {
        liveLogState.value = emptyList()
    }

    /** The latest game log file, or empty when the game has not written one. */
    fun readLogSnapshot(): String = runCatching { gameLogFile.readText() }.getOrDefault("")

    /**
     * Reads the config once so every line comes from the same snapshot; the error list is copied
     * under its lock, and launcher log and game output are cut to their last 40 lines each.
     */
    fun buildDiagnosticsReport(): String = buildString {
        val c = configState.value
        appendLine("Horizon Frontier Launcher $LAUNCHER_VERSION")
        appendLine("OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")} (${System.getProperty("os.arch")})")
        appendLine("Java: ${System.getProperty("java.version")} (${System.getProperty("java.vendor")})")
        appendLine("Launcher home: ${home.dir.absolutePath}")
        appendLine("Game files: ${home.metaDir(c).absolutePath}")
        appendLine("Java folder: ${home.javaDir(c).absolutePath}")
        appendLine("Logs: ${logsDirectoryPath()}")
        appendLine("Account: ${accountStore.currentAccount.value?.let { "${it.username} (${it.type})" } ?: "none"}")
        appendLine("Server: ${c.gameServer.address()} auto-connect=${c.gameServer.autoConnect}")
        appendLine("Website: ${c.websiteUrl}")
        appendLine("Launch: autoRam=${c.launch.autoRam} ram=${c.launch.minRamMb}-${c.launch.maxRamMb}MB fullscreen=${c.launch.fullscreen} keepOpen=${c.launch.keepLauncherOpen} closeAfterExit=${c.launch.autoCloseOnExit} prewarm=${c.launch.backgroundPrewarm}")
        appendLine("Downloads: parallelism=${c.downloads.parallelism} limit=${c.downloads.bandwidthLimitMbps}Mbps")
        appendLine("Locale: ${c.ui.locale}")
        appendLine()
        appendLine("Instances:")
        instancesState.value.forEach { appendLine("- ${it.id}: ${it.name} ${it.loader.displayName} ${it.mcVersion} ${it.loaderVersion.orEmpty()} pack=${it.installedPackVersion ?: "-"}") }
        gameProcessState.value?.let { appendLine("Game: ${it.name} pid=${it.pid} running=${it.isRunning} exit=${it.exitCode}") }
        appendLine()
        appendLine("Recent errors:")
        // Locked because reportError may add a report from another coroutine while this runs.
        synchronized(recentErrors) { recentErrors.forEach { appendLine("- ${it.tag}: ${it.friendlyMessage}") } }
        appendLine()
        appendLine("Recent launcher log:")
        AppLogger.recentLines().takeLast(40).forEach { appendLine(it) }
        appendLine()
        appendLine("Recent game output:")
        liveLogState.value.takeLast(40).forEach { appendLine(it) }
    }

    // ── Account ──────────────────────────────────────────────────────────────
    val accountStore = AccountStore(home.accountFile)
    private val profileState = MutableStateFlow<PlayerProfile?>(null)
    val playerProfile: StateFlow<PlayerProfile?> = profileState.asStateFlow()
    private val profileLoadingState = MutableStateFlow(false)
    val playerProfileLoading: StateFlow<Boolean> = profileLoadingState.asStateFlow()
    private val profileErrorState = MutableStateFlow<String?>(null)
    val playerProfileError: StateFlow<String?> = profileErrorState.asStateFlow()
    /**
     * 0 means no profile has been loaded for this account, which forces the next
     * refreshPlayerProfile to fetch.
     */
    private var profileLoadedAt = 0L

    /**
     * A new client on each call, so a changed website URL applies at once.
     */
    private fun website() = WebsiteClient(configState.value.websiteUrl)

    /**
     * Only an AccountType.HORIZON account counts as signed in to the server; other account types
     * return false.
     */
    fun isServerAuthenticated(): Boolean = accountStore.currentAccount.value?.type == AccountType.HORIZON

    /**
     * The username is trimmed before sending; the password is sent as typed.
     */
    suspend fun loginWithPassword(username: String, password: String): LauncherAccount =
        signedIn(signIn { website().loginWithPassword(username.trim(), password) })

    suspend fun loginWithTelegramCode(code: String): LauncherAccount =
        signedIn(signIn { website().loginWithTelegramCode(code) })

    /** A refused sign-in is the form's to show; any other failure (server down) goes to the error panel too. */
    private suspend fun signIn(call: suspend () -> LauncherAccount): LauncherAccount = try {
        // The exception is rethrown in both cases, so the caller's form still sees the failure.
        call()
    } catch (e: Exception) {
        if (e !is LauncherAuthException) reportError("Sign in", e)
        throw e
    }

    /** Ends a Telegram link the bot has confirmed: the server hands back the linked account's session. */
    suspend fun completeTelegramLink(code: String): LauncherAccount? =
        signedIn(website().completeTelegramLink(code))

    /**
     * Saves the account and drops the cached profile and its timestamp, so the next
     * refreshPlayerProfile fetches the new account's profile; profileErrorState is left as it was.
     */
    private fun signedIn(account: LauncherAccount): LauncherAccount {
        accountStore.save(account)
        profileState.value = null
        profileLoadedAt = 0
        AppLogger.info("Signed in as ${account.username}")
        return account
    }

    /**
     * Clears the stored account and all profile state here; nothing in this method contacts the
     * website.
     */
    fun logoutHorizonAccount() {
        accountStore.clear()
        profileState.value = null
        profileErrorState.value = null
        profileLoadedAt = 0
    }

    /** Loads the player's profile; without [forceRefresh] a profile younger than a minute is kept. */
    suspend fun refreshPlayerProfile(forceRefresh: Boolean = false) {
        // Does nothing without an AccountType.HORIZON account.
        val account = accountStore.currentAccount.value?.takeIf { it.type == AccountType.HORIZON } ?: return
        // A profile loaded at time t is kept when asked again at t+30 s and fetched again at t+61
        // s; forceRefresh or no profile always fetches.
        if (!forceRefresh && profileState.value != null && System.currentTimeMillis() - profileLoadedAt < 60_000) return
        profileLoadingState.value = true
        try {
            profileState.value = website().profile(account)
            profileErrorState.value = null
            profileLoadedAt = System.currentTimeMillis()
        } catch (e: Exception) {
            // Expected failures are rethrown so cancellation reaches the caller instead of
            // becoming an error text.
            if (ExceptionFilter.isExpected(e)) throw e
            AppLogger.warn("Profile refresh failed", e)
            // The website no longer knows the session: sign out, so the forms come back.
            if (e is HttpStatusException && e.code == 401) logoutHorizonAccount()
            // The message comes from the saved language's table; the last good profile, if any,
            // stays in profileState.
            profileErrorState.value = strings.profileLoadError
        } finally {
            // In the finally block, so the loading spinner always stops.
            profileLoadingState.value = false
        }
    }

    // ── Instances ────────────────────────────────────────────────────────────
    val instanceManager = InstanceManager(home.instancesDir)
    private val instancesState = MutableStateFlow<List<LauncherInstance>>(emptyList())
    val instances: StateFlow<List<LauncherInstance>> = instancesState.asStateFlow()

    /** Reads the instances from disk, making the `default` instance when it is missing. */
    fun reloadInstances() {
        // Loads the list twice: once to check for the default and again after a possible save. A
        // missing default is recreated with the config's game version and Fabric.
        if (instanceManager.load().none { it.id == InstanceManager.DEFAULT_ID }) {
            val c = configState.value
            instanceManager.save(LauncherInstance(InstanceManager.DEFAULT_ID, "Horizon Frontier", c.mcVersion, LoaderType.FABRIC))
        }
        // Every change to instances on disk is followed by this, which is how the instances flow
        // stays current.
        instancesState.value = instanceManager.load()
    }

    /** The instance Play starts: the last chosen one while it exists, else the first pack, else `default`. */
    fun preferredLaunchInstance(): LauncherInstance {
        // For example, if lastInstanceId names a deleted instance, Play picks the first
        // non-default one; with only `default` it picks that. An empty list yields a placeholder
        // that is never saved.
        val all = instancesState.value
        return all.firstOrNull { it.id == configState.value.lastInstanceId }
            ?: all.firstOrNull { it.id != InstanceManager.DEFAULT_ID }
            ?: all.firstOrNull { it.id == InstanceManager.DEFAULT_ID }
            ?: LauncherInstance(InstanceManager.DEFAULT_ID, "Horizon Frontier", configState.value.mcVersion, gameDir = instanceManager.dirOf(InstanceManager.DEFAULT_ID).absolutePath)
    }

    fun hasInstanceLaunchOverride(id: String): Boolean = instanceManager.hasLaunchOverride(id)

    /** The instance's own launch settings, or the global ones when it follows them. */
    fun loadInstanceLaunch(id: String): LaunchSettings = instanceManager.loadLaunch(id) ?: configState.value.launch

    // ── Readiness, play and the game ─────────────────────────────────────────
    private val readinessState = MutableStateFlow(Readiness())
    val readiness: StateFlow<Readiness> = readinessState.asStateFlow()
    private val gameProcessState = MutableStateFlow<GameProcess?>(null)
    val gameProcess: StateFlow<GameProcess?> = gameProcessState.asStateFlow()

    /**
     * Receives this service while the properties declared below it are still uninitialised, so its
     * constructor must not read them.
     */
    private val pipeline = LaunchPipeline(this, gameProcessState, ::t)
    /**
     * Kept so launch and prepare can cancel the prewarm and wait for it before touching the same
     * files.
     */
    private var prewarmJob: Job? = null
    /**
     * One buffered slot, so the launch job's emit does not wait for the window to collect.
     */
    private val closeRequestFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Asks the window to close: the game started and the instance does not keep the launcher open. */
    val closeRequests: SharedFlow<Unit> = closeRequestFlow.asSharedFlow()

    /**
     * The instance is chosen at call time and checked asynchronously; copying keeps prewarming,
     * which only startBackgroundPrewarm changes, so a check ending mid-prewarm does not clear that
     * flag. When checks overlap, the one finishing later stands.
     */
    fun refreshReadiness() {
        val instance = preferredLaunchInstance()
        scope.launch {
            val ready = checkReadiness(instance, pipeline.files(), instanceManager.dirOf(instance.id), ::findJava)
            readinessState.update { ready.copy(prewarming = it.prewarming) }
        }
    }

    /** Prepares the preferred instance in the background when the setting is on and nothing else runs. */
    fun startBackgroundPrewarm() {
        // Skips when the setting is off, a prewarm is already active, or a foreground job runs.
        if (!configState.value.launch.backgroundPrewarm || prewarmJob?.isActive == true || busyState.value) return
        val instance = preferredLaunchInstance()
        prewarmJob = scope.launch {
            readinessState.update { it.copy(prewarming = true) }
            try {
                // Counted by inBackground for the download chip; progress goes to the instance
                // panel, not the global status and bar.
                inBackground { pipeline.prepare(instance) { text, p -> setInstanceOperation(InstanceOperation(instance.id, instance.name, text, p)) } }
            } catch (e: Exception) {
                if (!ExceptionFilter.isExpected(e)) AppLogger.warn("Background prewarm failed", e)
            } finally {
                setInstanceOperation(null)
                readinessState.update { it.copy(prewarming = false) }
                // Runs after success or failure alike, so readiness reflects whatever the prewarm
                // managed to download.
                refreshReadiness()
            }
        }
    }

    fun launchPreferredAsync() = launchInstanceAsync(preferredLaunchInstance())

    /** Prepares whatever [instance] is missing, then starts the game with the signed-in account. */
    fun launchInstanceAsync(instance: LauncherInstance) {
        // Without an AccountType.HORIZON account the user is sent to the Account tab instead; a
        // game already running makes the call do nothing.
        val account = accountStore.currentAccount.value?.takeIf { it.type == AccountType.HORIZON } ?: return requestNavTab("Account")
        if (gameProcessState.value?.isRunning == true) return
        // When another foreground job runs, runBusy refuses and the launch simply does not happen.
        runBusy("Launch ${instance.name}", strings.playButtonBusy) {
            // Waits for the prewarm to stop so the two never prepare the same files at once.
            prewarmJob?.cancelAndJoin()
            // Saved before launching, so even a failed launch makes this the preferred instance.
            updateConfig { it.copy(lastInstanceId = instance.id) }
            pipeline.launch(instance, account)
            clearStatusMessage()
            refreshReadiness()
            // Uses the instance's own launch settings when it has them, else the global ones, to
            // decide whether the window closes.
            if (!loadInstanceLaunch(instance.id).keepLauncherOpen) closeRequestFlow.emit(Unit)
        }
    }

    /** Downloads what [instance] needs (Java, game files, loader) in the foreground, with progress. */
    fun prepareInstanceAsync(instance: LauncherInstance) {
        // Unlike prewarm, progress here goes to the global status text and bar.
        runBusy("Prepare ${instance.name}", strings.playButtonBusy) {
            prewarmJob?.cancelAndJoin()
            pipeline.prepare(instance) { text, p ->
                setStatus(text)
                setProgress(p)
            }
            clearStatusMessage()
            refreshReadiness()
        }
    }

    /** The distribution server's version list, newest first. */
    suspend fun gameVersions(): List<GameVersion> = pipeline.files().manifest().versions.map { GameVersion(it.id, it.type) }

    /**
     * Asks the Fabric meta service at the URL set in the config's services.
     */
    suspend fun fabricLoaderVersions(mcVersion: String): List<LoaderVersion> =
        FabricMeta.loaderVersions(configState.value.services.fabricMetaUrl, mcVersion)

    /** The Java major the game version's files ask for. */
    suspend fun requiredJavaMajor(mcVersion: String): Int = pipeline.files().version(mcVersion).javaMajor

    /** The Java of [major] the launcher would use: set by hand, installed by it, or found on the machine. */
    fun findJava(major: Int): FoundJava? = JavaRuntimes.find(major, configState.value, home.javaDir(configState.value))

    /** Downloads and unpacks Java [major] into [targetDir] (default: the Java folder), then uses it. */
    fun installJavaAsync(major: Int, targetDir: java.io.File? = null) {
        // After installing, readiness is checked again so the Java warning can clear.
        runBusy("Install Java $major", t("Установка Java $major…", "Installing Java $major…")) {
            pipeline.installJava(major, targetDir, ::setProgress)
            clearStatusMessage()
            refreshReadiness()
        }
    }

    /** Uses the Java in [javaHome] for [major]; false when it has no working `java` of that major. */
    fun setJavaPath(major: Int, javaHome: java.io.File): Boolean {
        // The folder's Java must report exactly [major]: a Java 17 folder given for 21 returns
        // false and leaves the config unchanged.
        if (JavaRuntimes.probe(javaHome) != major) return false
        // Adding a pair to the map replaces any earlier path for the same major.
        updateConfig { it.copy(javaPaths = it.javaPaths + (major to javaHome.absolutePath)) }
        refreshReadiness()
        return true
    }

    fun stopGame() = pipeline.stop()

    // ── Server status ────────────────────────────────────────────────────────
    private val serverStatusState = MutableStateFlow(ServerStatus())
    val serverStatus: StateFlow<ServerStatus> = serverStatusState.asStateFlow()
    private val serverStatusRefreshingState = MutableStateFlow(false)
    val serverStatusRefreshing: StateFlow<Boolean> = serverStatusRefreshingState.asStateFlow()
    @Volatile
    private var pollingTabActive = false

    /**
     * Set by the Home tab as it appears and disappears.
     */
    fun setServerStatusPollingTabActive(active: Boolean) {
        pollingTabActive = active
    }

    /** Polls only while Home is shown and the window has focus. */
    fun shouldPollServerStatus(): Boolean = pollingTabActive && windowFocused

    /**
     * Fixed at 30 seconds; the poller pairs it with shouldPollServerStatus.
     */
    fun serverStatusPollIntervalMs(): Long = 30_000

    /**
     * Ping failures reach the caller; the refreshing flag is reset either way.
     */
    suspend fun refreshServerStatus() {
        serverStatusRefreshingState.value = true
        try {
            val server = configState.value.gameServer
            // Host and port are read from the saved config at call time, so a changed server
            // applies to the next ping.
            serverStatusState.value = ServerPing.ping(server.host, server.port)
        } finally {
            serverStatusRefreshingState.value = false
        }
    }

    // ── Packs, catalog and launcher update ───────────────────────────────────
    private val catalogState = MutableStateFlow<List<RemotePack>>(emptyList())
    /** The server's pack catalog as last loaded. */
    val modpackCatalog: StateFlow<List<RemotePack>> = catalogState.asStateFlow()
    /**
     * Volatile because the refresh and the freshness check may run on different threads; 0 means
     * never loaded, so the catalog is not fresh until the first load.
     */
    @Volatile
    private var catalogLoadedAt = 0L
    /** Each installed instance of a catalog pack, with the catalog's version of it. */
    val cachedModpackUpdates: StateFlow<List<ModpackUpdate>> = combine(catalogState, instancesState) { packs, all ->
        all.mapNotNull { i -> packs.firstOrNull { it.id == i.packId }?.let { ModpackUpdate(it, i.id, i.installedPackVersion) } }
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    /**
     * Null when no newer launcher is offered or the check failed.
     */
    private val launcherUpdateState = MutableStateFlow<UpdateInfo?>(null)
    val launcherUpdate: StateFlow<UpdateInfo?> = launcherUpdateState.asStateFlow()
    /**
     * Shares the service's downloader, so pack downloads follow the same download settings.
     */
    private val packInstaller = PackInstaller(downloader)

    private fun websiteUpdates() = WebsiteUpdates(configState.value.websiteUrl)

    /**
     * CATALOG_TTL_MS is ten minutes: loaded at t, the catalog is fresh at t+9 min and stale at
     * t+10 min.
     */
    fun isModpackCatalogFresh(): Boolean = System.currentTimeMillis() - catalogLoadedAt < CATALOG_TTL_MS

    /**
     * A failed load throws before either field changes, leaving the old catalog and its age in
     * place.
     */
    suspend fun refreshModpackCatalog() {
        catalogState.value = websiteUpdates().packs()
        catalogLoadedAt = System.currentTimeMillis()
    }

    /** Downloads [pack] and installs it: over the instance that has it already (an update), else as a new one. */
    fun installRemotePackAsync(pack: RemotePack, onDone: () -> Unit) {
        // The file is named "<id>-<version>.mrpack" in the downloads folder and downloaded with
        // the catalog's SHA-1; the target is the first instance already carrying this pack id.
        val job = runBusy("Install pack ${pack.name}", t("Установка ${pack.name}…", "Installing ${pack.name}…")) {
            val file = File(home.downloadsDir, "${pack.id}-${pack.version}.mrpack")
            downloader.download(listOf(DownloadTask(pack.url, file, pack.sha1))) { setProgress(it) }
            installPack(file, instancesState.value.firstOrNull { it.packId == pack.id }, pack.id, pack.version)
        }
        // onDone always runs: at once when runBusy refuses, else after the job ends by success,
        // failure or cancellation.
        if (job == null) onDone() else job.invokeOnCompletion { onDone() }
    }

    /** Installs a `.mrpack` file as a new instance. */
    fun installMrpackAsync(file: File): Job? =
        runBusy("Install ${file.name}", t("Установка ${file.name}…", "Installing ${file.name}…")) { installPack(file, null, null, null) }

    /**
     * An update keeps the existing instance's id and folder; a new install gets an id made from
     * the pack name. packId and version come from the catalog when given, else from the old
     * instance and the pack's own index, so a dropped .mrpack has no packId and the index's
     * version.
     */
    private suspend fun installPack(file: File, into: LauncherInstance?, packId: String?, version: String?) {
        val index = packInstaller.readIndex(file)
        index.unsupportedLoader?.let {
            // error() throws an IllegalStateException, which runBusy turns into the error panel
            // before any file is written.
            error(t("Сборке нужен $it, а лаунчер ставит только Vanilla и Fabric.", "The pack needs $it; the launcher installs only Vanilla and Fabric."))
        }
        val instance = (into ?: LauncherInstance(instanceManager.newId(index.name), index.name, index.mcVersion)).copy(
            mcVersion = index.mcVersion, loader = index.loader, loaderVersion = index.loaderVersion,
            packId = packId ?: into?.packId, installedPackVersion = version ?: index.versionId,
        )
        // Files are installed before the instance record is saved, so a failed install adds no new
        // instance to the list.
        packInstaller.install(file, index, instanceManager.dirOf(instance.id)) { setProgress(it) }
        instanceManager.save(instance)
        reloadInstances()
        setStatus("${instance.name} ${instance.installedPackVersion}: ${strings.packInstalledMarker}")
    }

    /** Downloads again whatever of the instance's pack files is missing or damaged. */
    fun verifyInstanceAsync(instance: LauncherInstance) {
        // Checks the instance folder against its pack, downloading what is missing or damaged,
        // with progress on the global bar.
        runBusy("Verify ${instance.name}", t("Проверка файлов ${instance.name}…", "Verifying ${instance.name}…")) {
            packInstaller.verify(instanceManager.dirOf(instance.id)) { setProgress(it) }
            setStatus(t("Файлы ${instance.name} проверены", "${instance.name}: files verified"))
        }
    }

    /**
     * The id is made from the name as typed, while the stored name is trimmed.
     */
    fun createInstance(name: String, mcVersion: String, loader: LoaderType, loaderVersion: String?): LauncherInstance =
        saveInstance(LauncherInstance(instanceManager.newId(name), name.trim(), mcVersion, loader, loaderVersion))

    /** Saves a renamed or edited instance. */
    fun saveInstance(instance: LauncherInstance): LauncherInstance = instanceManager.save(instance).also { reloadInstances() }

    /** Removes the instance and its files. */
    fun deleteInstance(instance: LauncherInstance) {
        // Clears lastInstanceId when it named this instance, so preferredLaunchInstance falls back
        // to another.
        instanceManager.delete(instance.id)
        if (configState.value.lastInstanceId == instance.id) updateConfig { it.copy(lastInstanceId = null) }
        reloadInstances()
    }

    /** Makes [instance] the one Home's Play starts. */
    fun makePrimary(instance: LauncherInstance) = updateConfig { it.copy(lastInstanceId = instance.id) }

    /** Asks the website for a newer launcher; a failed check offers none. */
    suspend fun checkLauncherUpdate() {
        // runCatching turns any failure into null, so the window simply offers no update.
        launcherUpdateState.value = runCatching { websiteUpdates().launcherUpdate(LAUNCHER_VERSION) }
            .onFailure { AppLogger.warn("Launcher update check failed", it) }.getOrNull()
    }

    /**
     * For example, a URL ending in "/setup.exe?x=1" saves as "setup.exe" in the downloads folder.
     */
    suspend fun downloadLauncherUpdate(): File {
        val update = launcherUpdateState.value ?: error(t("Обновление лаунчера не найдено", "No launcher update is offered"))
        val file = File(home.downloadsDir, update.url.substringAfterLast('/').substringBefore('?'))
        try {
            // Runs outside runBusy, so it does not set the busy flag, yet it drives the global
            // progress bar.
            inBackground { downloader.download(listOf(DownloadTask(update.url, file, update.sha1))) { setProgress(it) } }
        } finally {
            // Clears the bar after success or failure.
            setProgress(null)
        }
        return file
    }

    /**
     * Hands the file to the desktop to open.
     */
    fun openLauncherUpdate(file: File) = DesktopLauncher.open(file.absolutePath)

    // ── Pack contents and Modrinth ───────────────────────────────────────────
    private val modrinthQueue = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Ids of projects or files with a queued or running Modrinth job, so the screen can mark them.
     */
    val modrinthInstallQueueIds: StateFlow<Set<String>> = modrinthQueue.asStateFlow()
    private val contentScanState = MutableStateFlow<ContentScanProgress?>(null)
    /** The running content scan's step and fraction, for the scan overlay; null when none runs. */
    val contentScanProgress: StateFlow<ContentScanProgress?> = contentScanState.asStateFlow()
    /**
     * Serialises Modrinth jobs so only one download and rescan runs at a time; the others wait in
     * the queue.
     */
    private val modrinthLock = Mutex()

    /**
     * A new client on each call, so a changed API URL applies at once.
     */
    private fun modrinth() = ModrinthClient(configState.value.services.modrinthApiUrl)

    /**
     * Scan progress feeds the overlay, and the finally clears it even when the scan fails.
     */
    suspend fun scanInstanceContent(instance: LauncherInstance): ContentUpdateResult = try {
        ContentScanner(modrinth()).scan(instance, instanceManager.dirOf(instance.id)) { contentScanState.value = it }
    } finally {
        contentScanState.value = null
    }

    /** Renames the file at [path] to enable or disable it, then rescans; null when nothing changed. */
    suspend fun setInstanceContentEnabled(instance: LauncherInstance, path: String, enabled: Boolean): ContentUpdateResult? =
        if (setContentEnabled(instanceManager.dirOf(instance.id), path, enabled)) scanInstanceContent(instance) else null

    /**
     * Queues under the project id, or the file path for entries not known on Modrinth, and passes
     * the entry to installModrinthVersion, which gets null for a fresh install.
     */
    fun updateContentEntryAsync(instance: LauncherInstance, entry: ContentEntry, versionId: String, onResult: (ContentUpdateResult) -> Unit) =
        modrinthJob(instance, entry.projectId ?: entry.path, entry.name, onResult) {
            installModrinthVersion(modrinth(), downloader, instanceManager.dirOf(instance.id), versionId, entry.category, entry, it)
        }

    /**
     * A fresh install: no existing entry is passed, and [kind] stands where an update passes the
     * entry's category.
     */
    fun installFromModrinthAsync(instance: LauncherInstance, projectId: String, versionId: String, kind: ModLoader, title: String, onResult: (ContentUpdateResult) -> Unit) =
        modrinthJob(instance, projectId, title, onResult) {
            installModrinthVersion(modrinth(), downloader, instanceManager.dirOf(instance.id), versionId, kind, null, it)
        }

    /** The project's versions for the instance's game version and loader, newest first. */
    suspend fun listModrinthVersions(instance: LauncherInstance, projectId: String): List<ModrinthVersionDetail> =
        modrinth().versions(projectId, modrinthLoaders(instance), listOf(instance.mcVersion))

    /** One page of Modrinth projects of [kind] for the instance's game version and loader; [index] is the sort. */
    suspend fun searchModrinth(instance: LauncherInstance, kind: ModLoader, query: String, index: String, category: String?, offset: Int, limit: Int): ModrinthSearchResult =
        modrinth().search(query, browseFacets(instance, kind, category), index, offset, limit)

    /**
     * Keeps the names of categories whose project_type matches [kind]'s project type.
     */
    suspend fun modrinthCategories(kind: ModLoader): List<String> =
        modrinth().categories().filter { it.project_type == kind.projectType }.map { it.name }

    /** Queues one Modrinth download for [instance] (marked by [id] while queued), then rescans it. */
    private fun modrinthJob(instance: LauncherInstance, id: String, title: String, onResult: (ContentUpdateResult) -> Unit, work: suspend ((DownloadProgress) -> Unit) -> Unit) {
        // Marked before the coroutine starts, so the screen shows it at once; being a set, two
        // jobs with the same id share one mark and the first to finish removes it.
        modrinthQueue.update { it + id }
        scope.launch {
            // The panel's title is the project's title and its status line is the instance's name.
            val operation = InstanceOperation(instance.id, title, instance.name, null)
            try {
                // The lock covers both the download and the rescan, so a queued job never sees the
                // folder half-written.
                modrinthLock.withLock {
                    setInstanceOperation(operation)
                    work { setInstanceOperation(operation.copy(progress = it)) }
                    // onResult is invoked on a Default-dispatcher thread, not the UI thread.
                    onResult(scanInstanceContent(instance))
                }
            } catch (e: Throwable) {
                // reportError drops expected failures, so a cancelled job shows no error.
                reportError("Modrinth: $title", e)
            } finally {
                // Clears the slot only when it still holds this job's operation, so a newer
                // operation's panel is left alone.
                instanceOperationState.update { if (it?.instanceId == instance.id && it.title == title) null else it }
                modrinthQueue.update { it - id }
            }
        }
    }

    companion object {
        /**
         * Shown in the diagnostics report and sent to the website when checking for a newer
         * launcher.
         */
        const val LAUNCHER_VERSION = "2.1.0"
        /**
         * Ten minutes, in milliseconds.
         */
        private const val CATALOG_TTL_MS = 10 * 60_000L
        /**
         * The most game output lines liveLog keeps.
         */
        private const val LIVE_LOG_LINES = 5_000
    }
}
