/*
 * Declares the set of user-facing texts the launcher UI reads, in groups for navigation, settings,
 * packs, profile, account, onboarding, downloads and content browsing. Plain labels are String
 * properties. Texts that embed runtime values are function-typed properties that take those values
 * and return the finished sentence, so each implementation decides word order and wording for its
 * own language. Every member is abstract with no default, so any implementation has to supply all
 * of them.
 */
package dev.dorravo.launcher.ui.i18n

/**
 * Function-typed members are vals holding lambdas, so a call like shownCount(3, 12) first reads
 * the property and then invokes the lambda it holds.
 */
interface AppStrings {
  val navHome: String
  val navPacks: String
  val navLogs: String
  val navAccount: String
  val navProfile: String
  val navSettings: String
  val settingsTitle: String
  val settingsSaved: String
  val searchPacks: String
  val searchPackContent: String
  val filterUpdatesOnly: String
  /**
   * The names shown and total only document the function type and are not checked by the compiler,
   * so callers must pass the visible count first, as in 3 of 12 matching items.
   */
  val shownCount: (shown: Int, total: Int) -> String
  val nothingFound: String
  val copyDiagnostics: String
  val diagnosticsCopied: String
  val language: String
  /**
   * The single String argument has no name in the type, so only its call sites fix what it
   * carries.
   */
  val launcherUpdateAvailable: (String) -> String
  val downloadLauncherUpdate: String
  val repairPack: String
  val useGlobalLaunchSettings: String
  val useGlobalLaunchSettingsHint: String
  val accessibilityTitle: String
  val contentFontScale: String
  val highContrast: String
  val highContrastHint: String
  val reduceMotion: String
  val reduceMotionHint: String
  val transparentChrome: String
  val transparentChromeHint: String
  val liquidGlass: String
  val liquidGlassHint: String
  val liquidGlassGroup: String
  val glassEffectGroup: String
  val glassBlur: String
  val glassRefraction: String
  val glassOpacity: String
  val glassHighlight: String
  val glassTint: String
  val backgroundGroup: String
  val backgroundMode: String
  val backgroundModeGradient: String
  val backgroundModeImage: String
  val backgroundGradientPreset: String
  val backgroundGradientIntensity: String
  val backgroundWallpaper: String
  val backgroundNoImage: String
  val backgroundPickImage: String
  val backgroundImageBlur: String
  val backgroundImageDim: String
  val backgroundImageSaturation: String
  val backgroundPresetAurora: String
  val backgroundPresetOcean: String
  val backgroundPresetSunset: String
  val backgroundPresetMidnight: String
  val avoidLinuxTiling: String
  val avoidLinuxTilingHint: String
  val updateAllContent: String
  val updateEntry: String
  val updateAvailableBadge: String
  val installDependency: String
  val openDependencyPage: String
  val packUpdateAvailable: String
  val dependencyRequired: String
  val dependencyOptional: String
  val dependencyConflict: String
  val fileLabel: String
  val scanContentStepFolders: String
  val scanContentStepMetadata: String
  val scanContentStepDependencies: String
  val scanContentStepUpdates: String
  val dependenciesShowMore: (Int) -> String
  val cancelOperation: String
  val gameLaunched: (String) -> String

  /**
   * Both parameters are String, so swapping local and remote at a call site compiles without error
   * and silently reverses the message; keep local first and remote second.
   */
  val packUpdateTitle: (local: String, remote: String) -> String
  val packUpdateHint: String
  val packUpdateButton: String

  val loginToSeeProgress: String
  val profileLoadError: String
  val profileRetry: String
  val profileOpenOnSite: String
  val passActive: String
  val passExpiringSoon: String
  val passInactive: String
  val passRemaining: (Int) -> String
  val passBuy: String
  val passRenew: String
  val passVoteFree: String
  val reputation: String
  val achievements: String
  val referrals: String
  val registeredSince: (String) -> String
  val skillLevel: (name: String, level: Int) -> String
  /**
   * Takes a Long rather than an Int, so an implementation must format values beyond the Int range
   * without truncating them.
   */
  val skillXp: (Long) -> String

  val logout: String
  val accountTitle: String
  val accountNotAuth: String
  val authPasswordHint: String
  val authTelegramHint: String
  val authTelegramLoginHint: String
  val authTelegramLinkHint: String
  val authTelegramNewPlayerHint: String
  val username: String
  val usernameInvalidFormat: String
  val usernameReserved: String
  val usernameRequiredForLink: String
  val passwordRequiredForLink: String
  val authLinkPasswordHint: String
  val password: String
  val telegramCode: String
  val login: String
  val loginByCode: String
  val linkTelegram: String
  val welcome: (String) -> String
  val loginError: String
  val telegramLinkTimeout: String

  val topSkills: String
  val clan: String
  val telegramLinked: String
  val telegramNotLinked: String
  val titleLabel: String

  val playLoginRequired: String

  val launchExitError: (Int) -> String

  val packsTitle: String
  val packsSubtitle: String
  val installedSection: String
  val noPacksInstalled: String
  val refreshCatalog: String
  val back: String
  val catalogSection: String
  val noPacksHint: String
  val catalogUnavailable: String
  val catalogEmpty: String
  val catalogErrorHint: String
  val catalogEmptyHint: String
  val retry: String

  val renamePackTitle: String
  val renamePackConfirm: String
  val renamePackLabel: String
  val deletePackTitle: String
  val deletePackConfirm: String
  val deletePackBody: (String) -> String

  val update: String
  val play: String
  val packMenu: String
  val makePrimary: String
  val packContents: String
  val rename: String
  val delete: String
  val installed: String
  val install: String

  val contentTabMods: String
  val contentTabShaders: String
  val contentTabResourcePacks: String
  val contentTabDatapacks: String
  val contentTabOther: String
  val maxRamLabel: String
  val packContentEmpty: String
  val packContentEmptyHint: String
  val addContentFromModrinth: String
  val disabledFileLabel: (String) -> String
  val openModrinthPage: String

  val animations: String
  val animationsHint: String
  val playAutoConnect: (host: String) -> String
  val authStatusLoggedIn: String
  val authStatusOffline: String
  val authStatusGuest: String
  val playButtonRunning: String
  val playButtonBusy: String
  val playButtonLogin: String
  val playButtonLaunch: String
  val primaryPackChip: String
  val openFolder: String
  val changePack: String
  val profileTitle: String
  val achievementsTitle: String

  val authTabPassword: String
  val authTabTelegram: String
  /**
   * Like packUpdateTitle, this has two String slots whose order only the parameter names document:
   * code first, then botUsername.
   */
  val authLinkBotHint: (code: String, botUsername: String) -> String

  val readinessJava: String
  val readinessMinecraft: String
  val readinessFabric: String
  val readinessPack: String
  val readinessPrewarm: String
  val playButtonPrepare: String
  val packInstalledMarker: String

  /**
   * Each of the version lambdas here takes its own String, so the title and the current-version
   * line can be given different versions at the call site.
   */
  val launcherUpdateConfirmTitle: (version: String) -> String
  val launcherUpdateConfirmBody: String
  val launcherUpdateCurrentVersion: (version: String) -> String

  val onboardingTitle: String
  val onboardingStepJava: String
  val onboardingStepMinecraft: String
  val onboardingStepDone: String
  val onboardingJavaNotFound: String
  val onboardingJavaOnDemandHint: String
  val onboardingInstallJava: String
  val onboardingInstallJavaBusy: String
  val onboardingContinue: String
  val onboardingInstallCustomJava: String
  val onboardingPickExistingJava: String
  val onboardingDefaultJavaDir: String
  val onboardingMinecraftHint: String
  val onboardingMetaDir: String
  val onboardingPickMetaDir: String
  val onboardingResetMetaDir: String
  val onboardingInstallMinecraft: String
  val onboardingInstallMinecraftBusy: String
  val onboardingSkipMinecraft: String
  val onboardingDoneHint: String
  val onboardingStart: String

  val settingsLaunchGroup: String
  val settingsUiGroup: String
  val settingsDownloadsGroup: String
  val settingsLauncherUpdateGroup: String
  /**
   * Three positional arguments with no names: two Int values followed by a String. The two Int
   * slots can be swapped without a compile error, so callers and implementations must agree on
   * their order.
   */
  val settingsSystemSubtitle: (Int, Int, String) -> String
  /**
   * Two unnamed Int arguments, with the same order risk as settingsSystemSubtitle.
   */
  val settingsRamAuto: (Int, Int) -> String
  val settingsFullscreen: String
  val settingsAutoConnect: String
  val settingsAutoConnectHint: (String) -> String
  val settingsKeepLauncherOpen: String
  val settingsKeepLauncherOpenHint: String
  val settingsAutoCloseOnExit: String
  val settingsBackgroundPrewarm: String
  val settingsBackgroundPrewarmHint: String
  val settingsJvmArgs: String
  val settingsManualJvmArgs: String
  val settingsManualJvmHint: String
  val settingsAdditionalJvm: String
  val settingsAdditionalJvmHint: String
  val settingsJavaInstallPath: String
  val settingsJavaVersionsGroup: String
  /**
   * Every lambda in this run takes an Int first. settingsJavaVersionFound alone also takes a
   * String after it, so its call sites need both values; settingsJavaVersionRequired is a plain
   * String.
   */
  val settingsJavaVersionLabel: (Int) -> String
  val settingsJavaVersionRequired: String
  val settingsJavaVersionFound: (Int, String) -> String
  val settingsJavaVersionMissing: (Int) -> String
  val settingsJavaVersionDownload: (Int) -> String
  val settingsJavaVersionBrowse: (Int) -> String
  val settingsJavaVersionManualOnly: (Int) -> String
  val settingsJavaVersionNotUsed: (Int) -> String
  val settingsMinecraftMeta: String
  val settingsParallelism: String
  val settingsBandwidthTitle: String
  val settingsBandwidthUnlimited: String
  /**
   * Paired with settingsBandwidthUnlimited, which needs no argument; this lambda formats an Int
   * limit value into its label.
   */
  val settingsBandwidthLimit: (Int) -> String
  val settingsOpenLogs: String
  val settingsUnsavedChanges: String
  val settingsResetRecommendedRam: String

  val errorPanelTitle: String
  val errorPanelHideDetails: String
  val errorPanelShowDetails: String
  val errorPanelLogsAlsoIn: String
  val errorPanelCopy: String
  val errorPanelCopied: String
  val errorPanelDiagnostics: String
  val errorPanelDiagnosticsCopied: String
  val errorPanelClose: String

  /**
   * Three Int slots in the order done, active, total, for example downloadProgressFiles(4, 2, 10).
   * Swapping them still compiles, so the parameter names are the only guard.
   */
  val downloadProgressFiles: (done: Int, active: Int, total: Int) -> String
  /**
   * This lambda and downloadEta take already formatted strings, so units and rounding are decided
   * before the call and not by the implementation.
   */
  val downloadSpeed: (String) -> String
  val downloadEta: (String) -> String
  val downloadActivityLabel: String
  val downloadActivityShow: String
  val downloadActivityHide: String
  val minecraftNotReadyBanner: String

  val presetTierMinimal: String
  val presetTierBalanced: String
  val presetTierPerformance: String
  val presetTierMax: String

  val pickDirectoryJavaInstall: String
  val pickDirectoryJavaHome: String
  val pickDirectoryMinecraftMeta: String

  val createInstanceTitle: String
  val createInstanceConfirm: String
  val createInstanceNameLabel: String
  val createInstanceMcLabel: String
  val createInstanceLoaderLabel: String
  val createInstanceLoaderVersionLabel: String
  val createInstanceLoaderVersionEmpty: String
  val createInstanceButton: String
  val createInstanceShowSnapshots: String
  val createInstanceShowWeeklySnapshots: String
  val createInstanceStableFabricOnly: String

  val editInstanceTitle: String
  val editInstanceConfirm: String
  val editInstanceHint: String
  val editInstanceButton: String
  val instanceLaunchSettingsTitle: String

  val dialogDone: String

  val modrinthBrowseTitle: String
  val modrinthBrowseSearch: String
  val modrinthBrowseSearching: String
  val modrinthBrowseSortLabel: String
  val modrinthBrowseCategoryLabel: String
  val modrinthBrowseSortRelevance: String
  val modrinthBrowseSortDownloads: String
  val modrinthBrowseSortUpdated: String
  val modrinthBrowseLoadMore: String
  val modrinthBrowsePopularHint: String
  val modrinthBrowsePrevPage: String
  val modrinthBrowseNextPage: String
  /**
   * The paging and count lambdas here take unnamed Int positions, so the argument order is a
   * convention between implementations and call sites that the compiler cannot check.
   */
  val modrinthBrowsePageLabel: (Int, Int) -> String
  val modrinthBrowsePageRange: (Int, Int, Int) -> String
  val modrinthBrowseDownloads: (String) -> String
  val modrinthBrowseResultsCount: (Int, Int) -> String
  /**
   * packName comes before mc, and both are String, so their order is guarded only by the parameter
   * names.
   */
  val modrinthBrowseContext: (packName: String, mc: String) -> String
  val modrinthBrowseViewGrid: String
  val modrinthBrowseViewList: String
  val modrinthInstalledLabel: String
  val addContent: String
  val pickVersion: String
  val versionPickerTitle: (String) -> String
  val versionPickerLoading: String
  val versionPickerEmpty: String
  val versionPickerInstalledBadge: String
  /**
   * Adding a member to this interface forces each implementation to define it before the project
   * compiles again.
   */
  val catalogLoading: String
}
