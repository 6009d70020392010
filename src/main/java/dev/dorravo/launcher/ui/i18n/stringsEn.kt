/*
 * Supplies the English wording for the launcher interface by implementing AppStrings as one object
 * whose members are all read-only. Fixed labels are plain String values. Labels that need runtime
 * data are function values: the caller passes counts, names, versions or addresses, and gets back
 * a finished sentence. Callers read a member directly, and for a function member they invoke it
 * with arguments in the declared order. Related keys sit together in blank-line groups
 * (navigation, settings, packs, onboarding, downloads, catalog), and several keys hold identical
 * text so each use can be reworded on its own.
 */
package dev.dorravo.launcher.ui.i18n

/**
 * A singleton that is visible only inside its module. Each member overrides a declaration in
 * AppStrings, so every name and type here must match that declaration exactly. Changing a type
 * here without changing the interface, or the reverse, stops the code from compiling.
 */
internal object stringsEn : AppStrings {
    override val navHome = "Home"
    override val navPacks = "Packs"
    override val navLogs = "Logs"
    override val navAccount = "Account"
    override val navProfile = "Profile"
    override val navSettings = "Settings"

    /**
     * Holds the same text as navSettings but is a separate key, so the sidebar entry and the page
     * heading can be reworded independently.
     */
    override val settingsTitle = "Settings"
    override val settingsSaved = "Saved"

    override val searchPacks = "Search packs…"
    override val searchPackContent = "Filter by name…"
    override val filterUpdatesOnly = "Updates only"
    /**
     * The explicit function type is required. It is what lets the lambda parameters be typed, and
     * it has to match the overridden declaration. The first argument is the visible count and the
     * second is the total, so (3, 10) gives "Showing 3 of 10".
     */
    override val shownCount: (Int, Int) -> String = { s, total -> "Showing $s of $total" }
    override val nothingFound = "Nothing found"

    override val copyDiagnostics = "Copy diagnostics"
    override val diagnosticsCopied = "Diagnostics copied"
    override val language = "Language"
    /**
     * The lambda adds a "v" before the argument itself. Callers must therefore pass a bare version
     * string, or the label shows the prefix twice.
     */
    override val launcherUpdateAvailable: (String) -> String = { "Launcher update v$it available" }
    override val downloadLauncherUpdate = "Download update"
    override val repairPack = "Verify files"

    override val useGlobalLaunchSettings = "Use global launch settings"
    override val useGlobalLaunchSettingsHint = "RAM and preset from Settings"

    override val accessibilityTitle = "Accessibility"
    override val contentFontScale = "Small text size"
    override val highContrast = "High contrast"
    override val highContrastHint = "Brighter labels and borders"
    override val reduceMotion = "Reduce motion"
    override val reduceMotionHint = "No tab transition animations"
    override val transparentChrome = "Transparent menu and title bar"
    /**
     * The 65% figure is literal text in this string. If the opacity used for the chrome ever
     * changes, this hint has to be edited by hand.
     */
    override val transparentChromeHint = "Sidebar and header background at 65% opacity"
    override val liquidGlass = "Liquid Glass"
    override val liquidGlassHint = "Blur, refraction, and glass highlights over the wallpaper"
    /**
     * Same text as liquidGlass, but kept as a separate key so the group heading and the toggle
     * label can differ.
     */
    override val liquidGlassGroup = "Liquid Glass"
    override val glassEffectGroup = "Glass effect"
    override val glassBlur = "Blur"
    override val glassRefraction = "Refraction"
    override val glassOpacity = "Opacity"
    override val glassHighlight = "Highlights"
    override val glassTint = "Panel tint"
    override val backgroundGroup = "Background"
    override val backgroundMode = "Background type"
    override val backgroundModeGradient = "Gradient"
    override val backgroundModeImage = "Photo"
    override val backgroundGradientPreset = "Gradient preset"
    override val backgroundGradientIntensity = "Accent intensity"
    override val backgroundWallpaper = "Wallpaper"
    override val backgroundNoImage = "No file selected"
    override val backgroundPickImage = "Choose an image"
    override val backgroundImageBlur = "Photo blur"
    override val backgroundImageDim = "Dim overlay"
    override val backgroundImageSaturation = "Saturation"
    override val backgroundPresetAurora = "Aurora"
    override val backgroundPresetOcean = "Ocean"
    override val backgroundPresetSunset = "Sunset"
    override val backgroundPresetMidnight = "Midnight"
    override val avoidLinuxTiling = "Avoid tiling (Linux)"
    /**
     * Only descriptive text. Nothing in this object detects the window manager or decides whether
     * the option applies.
     */
    override val avoidLinuxTilingHint = "On Hyprland, Sway, i3, etc. — floating window, full screen"
    override val updateAllContent = "Update all"
    override val updateEntry = "Update"
    /**
     * updateEntry, updateAvailableBadge, update and packUpdateButton all read "Update" but stay
     * separate keys, so a badge can be reworded without touching button labels.
     */
    override val updateAvailableBadge = "Update"
    override val installDependency = "Download dependency"
    override val openDependencyPage = "Open on Modrinth"
    override val packUpdateAvailable = "Pack update available"
    override val dependencyRequired = "Required"
    override val dependencyOptional = "Optional"
    override val dependencyConflict = "Conflict"
    override val fileLabel = "File"
    /**
     * One label for each content-scan stage, through scanContentStepUpdates. This object only
     * supplies the wording and does not choose which stage is current.
     */
    override val scanContentStepFolders = "Scanning mods, resourcepacks…"
    override val scanContentStepMetadata = "Reading metadata and icons…"
    override val scanContentStepDependencies = "Checking dependencies…"
    override val scanContentStepUpdates = "Looking for Modrinth updates…"
    /**
     * The argument follows a plus sign, so callers pass the number of entries not yet listed: 4
     * gives "+4 more".
     */
    override val dependenciesShowMore: (Int) -> String = { "+$it more" }
    override val cancelOperation = "Cancel"
    override val gameLaunched: (String) -> String = { "Game started: $it" }
    /**
     * The name comes first and the version second. Swapping the arguments produces "Update:
     * <version> <name>" with no error, because both are String.
     */
    override val packUpdateTitle: (String, String) -> String = { name, ver -> "Update: $name $ver" }
    override val packUpdateHint = "A new pack version is available from the server."
    override val packUpdateButton = "Update"
    override val loginToSeeProgress = "Sign in to see your progress and pass status."
    override val profileLoadError = "Failed to load profile"
    override val profileRetry = "Retry"
    override val profileOpenOnSite = "Open on website"
    override val passActive = "Pass active"
    override val passExpiringSoon = "Pass expiring soon"
    override val passInactive = "No active pass"
    /**
     * The day count is inserted unchanged: 12 gives "12 days left".
     */
    override val passRemaining: (Int) -> String = { "$it days left" }
    override val passBuy = "Buy pass"
    override val passRenew = "Extend"
    override val passVoteFree = "Vote for free days"
    override val reputation = "Reputation"
    override val achievements = "Achievements"
    override val referrals = "Referrals"
    /**
     * Takes an already formatted string. No date formatting or locale handling happens here.
     */
    override val registeredSince: (String) -> String = { "Member since $it" }
    /**
     * The first argument is the skill name and the second the level, so ("Mining", 7) gives
     * "Mining · Lv. 7".
     */
    override val skillLevel: (String, Int) -> String = { name, lvl -> "$name · Lv. $lvl" }
    /**
     * Takes a Long, so large experience totals print in full without Int overflow. 150000 gives
     * "150000 XP" with no digit grouping.
     */
    override val skillXp: (Long) -> String = { "$it XP" }
    override val logout = "Sign out"
    override val accountTitle = "Server account"
    override val accountNotAuth = "Not signed in"
    /**
     * The /auth command name is literal text, so it must match the command the server actually
     * uses.
     */
    override val authPasswordHint = "Server account login. After sign-in, Play connects and skips /auth."
    override val authTelegramHint = "Sign in with a Telegram code or link Telegram to a password account."
    override val authTelegramLoginHint = "Already have an account? Send /auth to the bot and enter the code below."
    override val authTelegramLinkHint = "Username and password of an existing server account (without Telegram)."
    override val authTelegramNewPlayerHint = "New player? Register in-game or via the bot first — the button below is for password accounts only."
    override val username = "Username"
    /**
     * The message only states the username rule. Nothing here checks a name, so if the accepted
     * format changes this text must be updated separately.
     */
    override val usernameInvalidFormat = "Username: 3–16 characters, letters, digits and _ only"
    override val usernameReserved = "This username is reserved — choose another"
    override val usernameRequiredForLink = "Enter a username for your new account first"
    override val passwordRequiredForLink = "Enter your account password to link Telegram"
    override val authLinkPasswordHint = "Password you set when registering on the server"
    override val password = "Password"
    override val telegramCode = "Telegram code"
    override val login = "Sign in"
    override val loginByCode = "Sign in with code"
    override val linkTelegram = "Link Telegram to account"
    /**
     * The name is inserted between "Welcome, " and "!", so "Alex" gives "Welcome, Alex!".
     */
    override val welcome: (String) -> String = { "Welcome, $it!" }
    override val loginError = "Sign-in failed"
    /**
     * Mentions /link as literal text, as telegramNotLinked does further down. Both must change
     * together if the command is renamed.
     */
    override val telegramLinkTimeout = "Telegram link timed out. Try again or use /link in-game."
    override val topSkills = "Top skills"
    override val clan = "Clan"
    override val telegramLinked = "Telegram linked"
    override val telegramNotLinked = "Telegram not linked — use /link in-game"
    override val titleLabel = "Title"
    override val playLoginRequired = "Sign in to your server account — auth will run automatically."
    /**
     * Any exit code, including negative ones, is printed as is: 1 gives "Game exited with code 1.
     * Open the Logs tab." "Logs" is written out here rather than taken from navLogs, so renaming
     * that tab does not update this message.
     */
    override val launchExitError: (Int) -> String = { code -> "Game exited with code $code. Open the Logs tab." }

    override val packsTitle = "Packs"
    override val packsSubtitle = "Installed and server catalog"
    override val installedSection = "Installed"
    override val noPacksInstalled = "No packs installed yet"
    override val refreshCatalog = "Refresh catalog"
    override val back = "Back"
    override val catalogSection = "Catalog"
    override val noPacksHint = "Drop a .mrpack into the launcher window or install a pack from the catalog below."
    override val catalogUnavailable = "Catalog unavailable"
    override val catalogEmpty = "Catalog is empty"
    /**
     * The multi-line assignment only wraps the source line. The value is one sentence pair with no
     * line break inside the string.
     */
    override val catalogErrorHint =
        "Could not load the list from the server. Install a .mrpack manually — drag the file into the launcher window."
    override val catalogEmptyHint =
        "No packs published on the server yet. You can install a .mrpack manually."
    override val retry = "Retry"
    override val renamePackTitle = "Rename pack"
    override val renamePackConfirm = "Save"
    override val renamePackLabel = "Name"
    override val deletePackTitle = "Delete pack?"
    override val deletePackConfirm = "Delete"
    /**
     * The pack name is placed between « and » exactly as given, so a name that already contains
     * those marks shows them doubled.
     */
    override val deletePackBody: (String) -> String = { name -> "«$name» and all its files will be deleted permanently." }
    override val update = "Update"
    override val play = "Play"
    override val packMenu = "Menu"
    override val makePrimary = "Set as primary"
    override val packContents = "Pack contents"
    override val rename = "Rename"
    override val delete = "Delete"
    override val installed = "Installed"
    override val install = "Install"
    override val contentTabMods = "Mods"
    override val contentTabShaders = "Shaders"
    override val contentTabResourcePacks = "Resource packs"
    override val contentTabDatapacks = "Datapacks"
    override val contentTabOther = "Other"
    override val maxRamLabel = "Max RAM"
    override val packContentEmpty = "No mods, shaders, or resource packs in this instance yet."
    override val packContentEmptyHint =
        "Pick a content type, install from the Modrinth catalog, or copy files into the instance folder manually."
    override val addContentFromModrinth = "Modrinth catalog"
    /**
     * Prefixes the file name with "Disabled · "; "mod.jar" gives "Disabled · mod.jar".
     */
    override val disabledFileLabel: (String) -> String = { name -> "Disabled · $name" }
    override val openModrinthPage = "Modrinth page"
    override val animations = "Animations"
    override val animationsHint = "Tab transitions and setup wizard"
    /**
     * The address is inserted verbatim, so the caller decides whether a port is shown.
     */
    override val playAutoConnect: (String) -> String = { addr -> "Game will connect to $addr on launch." }
    override val authStatusLoggedIn = "Signed in"
    override val authStatusOffline = "Offline nick"
    override val authStatusGuest = "Not signed in"
    override val playButtonRunning = "Running"
    override val playButtonBusy = "Preparing…"
    override val playButtonLogin = "Sign in & play"
    override val playButtonLaunch = "Play"
    override val primaryPackChip = "Primary"
    override val openFolder = "Pack folder"
    override val changePack = "Change pack"
    override val profileTitle = "Player profile"
    override val achievementsTitle = "Achievements"

    override val authTabPassword = "Password"
    override val authTabTelegram = "Telegram"
    override val authLinkBotHint: (String, String) -> String = { botUsername, code ->
        "Send to @$botUsername: /link $code"
    }
    override val readinessJava = "Java"
    override val readinessMinecraft = "Minecraft"
    override val readinessFabric = "Fabric"
    override val readinessPack = "Pack"
    /**
     * Same text as playButtonBusy, kept as a separate key for the readiness row.
     */
    override val readinessPrewarm = "Preparing…"
    override val playButtonPrepare = "Prepare & play"
    override val packInstalledMarker = "installed"
    /**
     * Like launcherUpdateAvailable, this prepends "v", so it expects a bare version string.
     */
    override val launcherUpdateConfirmTitle: (String) -> String = { "Launcher update v$it" }
    override val launcherUpdateConfirmBody =
        "The installer will download and open automatically. The launcher may close — finish installation manually."
    override val launcherUpdateCurrentVersion: (String) -> String = { "Current version: $it" }

    override val onboardingTitle = "Initial setup"
    /**
     * The Java and Minecraft versions in these step titles are literal text, not computed. They
     * must be edited if the versions the launcher installs change.
     */
    override val onboardingStepJava = "Step 1: Java 25"
    override val onboardingStepMinecraft = "Step 2: Minecraft 26.1.2"
    override val onboardingStepDone = "Step 3: Done"
    override val onboardingJavaNotFound = "No Java found on this PC."
    override val onboardingJavaOnDemandHint =
        "The right version will download automatically when you launch an instance. You can also set a path manually."
    override val onboardingInstallJava = "Install automatically"
    override val onboardingInstallJavaBusy = "Installing Java…"
    override val onboardingContinue = "Continue"
    override val onboardingInstallCustomJava = "Install to another folder…"
    override val onboardingPickExistingJava = "Point to existing Java…"
    override val onboardingDefaultJavaDir = "Default folder:"
    override val onboardingMinecraftHint =
        "Client, libraries, assets, and Fabric will be downloaded. This may take several minutes."
    override val onboardingMetaDir = "Minecraft resources folder:"
    override val onboardingPickMetaDir = "Choose another folder…"
    override val onboardingResetMetaDir = "Reset to default folder"
    override val onboardingInstallMinecraft = "Install Minecraft"
    override val onboardingInstallMinecraftBusy = "Installing…"
    override val onboardingSkipMinecraft = "Skip — install later"
    /**
     * Refers to the Packs tab by writing the word out, not through navPacks.
     */
    override val onboardingDoneHint =
        "You can import a .mrpack or install an HF pack from the Packs tab."
    override val onboardingStart = "Get started"

    override val settingsLaunchGroup = "Launch"
    override val settingsUiGroup = "Interface"
    override val settingsDownloadsGroup = "Downloads & logs"
    override val settingsLauncherUpdateGroup = "Launcher update"
    /**
     * RAM is shown in GB here but in MB in settingsRamAuto. Callers must convert before passing:
     * (16, 8, "balanced profile") gives "16 GB · 8 cores · balanced profile".
     */
    override val settingsSystemSubtitle: (Int, Int, String) -> String = { ram, cores, presetName ->
        "$ram GB · $cores cores · $presetName"
    }
    /**
     * Minimum first, then maximum, both in MB: (2048, 4096) gives "RAM: 2048–4096 MB (auto)".
     */
    override val settingsRamAuto: (Int, Int) -> String = { min, max ->
        "RAM: $min–$max MB (auto)"
    }
    override val settingsFullscreen = "Fullscreen"
    override val settingsAutoConnect = "Auto-connect to server"
    /**
     * Uses the same address-in-sentence pattern as playAutoConnect. The address is passed through
     * unchanged.
     */
    override val settingsAutoConnectHint: (String) -> String = { addr ->
        "Connect to $addr immediately on launch"
    }
    override val settingsKeepLauncherOpen = "Keep launcher open"
    override val settingsKeepLauncherOpenHint = "Do not close the launcher when the game starts"
    override val settingsAutoCloseOnExit = "Close launcher after game exits"
    override val settingsBackgroundPrewarm = "Prepare Minecraft in background"
    override val settingsBackgroundPrewarmHint = "Download Java and game files while the launcher is open"
    override val settingsJvmArgs = "JVM arguments"
    override val settingsManualJvmArgs = "Manual JVM arguments"
    /**
     * Describes behaviour carried out elsewhere. This string only tells the user that preset heap
     * flags are added for them.
     */
    override val settingsManualJvmHint = "Preset Xms/Xmx are added automatically"
    override val settingsAdditionalJvm = "Additional JVM flags"
    /**
     * Pairs with the previous hint. The flags field is free text, and this warning is the only
     * guidance given to the user.
     */
    override val settingsAdditionalJvmHint = "Do not duplicate -Xms/-Xmx"
    override val settingsJavaInstallPath = "Java directory"
    override val settingsJavaVersionsGroup = "Java for Minecraft"
    override val settingsJavaVersionLabel: (Int) -> String = { "Java $it" }
    override val settingsJavaVersionRequired = "required by instances"
    /**
     * The major version is printed directly. The source string is not shown raw; it first goes
     * through sourceLabelEn, and that function's result is what appears after the dash.
     */
    override val settingsJavaVersionFound: (Int, String) -> String = { major, source ->
        "Java $major — ${sourceLabelEn(source)}"
    }
    override val settingsJavaVersionMissing: (Int) -> String = { "Java $it — not found" }
    override val settingsJavaVersionDownload: (Int) -> String = { "Download Java $it" }
    override val settingsJavaVersionBrowse: (Int) -> String = { "Browse Java $it" }
    /**
     * Each Java version label takes the major version as an Int, so 17 gives "Java 17 — manual
     * install only (launcher won't download)".
     */
    override val settingsJavaVersionManualOnly: (Int) -> String = {
        "Java $it — manual install only (launcher won't download)"
    }
    override val settingsJavaVersionNotUsed: (Int) -> String = {
        "Java $it — not required by your instances"
    }
    override val settingsMinecraftMeta = "Minecraft meta"
    override val settingsParallelism = "Parallelism"
    override val settingsBandwidthTitle = "Speed limit"
    override val settingsBandwidthUnlimited = "No limit"
    /**
     * The number is shown with a fixed "Mbps" unit: 50 gives "50 Mbps". The caller must already
     * have converted the limit to megabits per second.
     */
    override val settingsBandwidthLimit: (Int) -> String = { "$it Mbps" }
    override val settingsOpenLogs = "Open logs folder"
    override val settingsUnsavedChanges = "Unsaved changes"
    override val settingsResetRecommendedRam = "Reset to recommended"
    override val errorPanelTitle = "Error"
    override val errorPanelHideDetails = "Hide details"
    override val errorPanelShowDetails = "Technical details"
    override val errorPanelLogsAlsoIn = "Details also in:"
    override val errorPanelCopy = "Copy"
    override val errorPanelCopied = "Copied"
    override val errorPanelDiagnostics = "Diagnostics"
    override val errorPanelDiagnosticsCopied = "Diagnostics copied"
    override val errorPanelClose = "Close"
    /**
     * The percentage is passed in rather than computed from done and total. The caller must keep
     * the three values consistent: (12, 40, 30) gives "12 of 40 (30%)".
     */
    override val downloadProgressFiles: (Int, Int, Int) -> String = { done, total, percent ->
        "$done of $total ($percent%)"
    }
    /**
     * Returns its argument unchanged. The caller must supply the complete speed text, including
     * units.
     */
    override val downloadSpeed: (String) -> String = { it }
    /**
     * Appends " remaining" to a duration the caller has already formatted, so "2 min" gives "2 min
     * remaining".
     */
    override val downloadEta: (String) -> String = { "$it remaining" }
    override val downloadActivityLabel = "Download"
    override val downloadActivityShow = "Show download status"
    override val downloadActivityHide = "Hide download status"
    /**
     * "Prepare & play" is written out to match playButtonPrepare. Renaming that button leaves this
     * banner pointing at the old label.
     */
    override val minecraftNotReadyBanner =
        "Minecraft and Fabric are not installed yet. Tap Prepare & play or wait for background download."
    /**
     * The four tier names are lower case, unlike the other labels, so they read correctly when
     * placed inside a longer sentence.
     */
    override val presetTierMinimal = "minimal profile"
    override val presetTierBalanced = "balanced profile"
    override val presetTierPerformance = "performance profile"
    override val presetTierMax = "maximum profile"
    override val pickDirectoryJavaInstall = "Folder for Java installation"
    override val pickDirectoryJavaHome = "Folder with installed Java (JAVA_HOME)"
    override val pickDirectoryMinecraftMeta = "Folder for Minecraft (versions, libraries, assets)"
    override val createInstanceTitle = "Create instance"
    override val createInstanceConfirm = "Create"
    override val createInstanceNameLabel = "Name"
    override val createInstanceMcLabel = "Minecraft version"
    override val createInstanceLoaderLabel = "Loader"
    override val createInstanceLoaderVersionLabel = "Loader version"
    override val createInstanceLoaderVersionEmpty = "No versions available"
    override val createInstanceButton = "Create instance"
    override val createInstanceShowSnapshots = "Show snapshots"
    /**
     * The snapshot identifier in parentheses is literal example text, not read from any version
     * list.
     */
    override val createInstanceShowWeeklySnapshots = "Show weekly snapshots (26w14a)"
    override val createInstanceStableFabricOnly = "Stable Fabric versions only"
    override val editInstanceTitle = "Instance settings"
    override val editInstanceConfirm = "Save"
    override val editInstanceHint =
        "Changing Minecraft or loader version may break installed mods."
    override val editInstanceButton = "Edit instance"
    override val instanceLaunchSettingsTitle = "Launch settings"
    override val dialogDone = "Done"
    override val modrinthBrowseTitle = "Modrinth catalog"
    override val modrinthBrowseSearch = "Search…"
    override val modrinthBrowseSearching = "Searching Modrinth…"
    override val modrinthBrowseSortLabel = "Sort by"
    override val modrinthBrowseCategoryLabel = "Category"
    override val modrinthBrowseSortRelevance = "Relevance"
    override val modrinthBrowseSortDownloads = "Downloads"
    override val modrinthBrowseSortUpdated = "Recently updated"
    override val modrinthBrowseLoadMore = "Load more"
    override val modrinthBrowsePopularHint = "Popular for your Minecraft version and loader"
    override val modrinthBrowsePrevPage = "Previous"
    override val modrinthBrowseNextPage = "Next"
    /**
     * The current page comes first and the page count second: (2, 5) gives "Page 2 of 5". Whether
     * numbering starts at one is up to the caller.
     */
    override val modrinthBrowsePageLabel: (Int, Int) -> String = { page, total ->
        "Page $page of $total"
    }
    /**
     * Start, end and total are all supplied by the caller: (21, 40, 95) gives "21–40 of 95". No
     * bounds are checked here.
     */
    override val modrinthBrowsePageRange: (Int, Int, Int) -> String = { start, end, total ->
        "$start–$end of $total"
    }
    /**
     * The count is a String, so any shortening or grouping of large numbers happens before this
     * call.
     */
    override val modrinthBrowseDownloads: (String) -> String = { count -> "$count downloads" }
    /**
     * Produces the same "x of y" shape as the range label, but with only two numbers: (20, 95)
     * gives "20 of 95".
     */
    override val modrinthBrowseResultsCount: (Int, Int) -> String = { shown, total ->
        "$shown of $total"
    }
    /**
     * Minecraft version first, then loader name: ("1.21", "Fabric") gives "MC 1.21 · Fabric".
     */
    override val modrinthBrowseContext: (String, String) -> String = { mc, loader ->
        "MC $mc · $loader"
    }
    override val modrinthBrowseViewGrid = "Grid"
    override val modrinthBrowseViewList = "List"
    override val modrinthInstalledLabel = "Installed"
    override val addContent = "Add"
    override val pickVersion = "Version"
    /**
     * Puts the given text after "Version: ", for example the name of the entry whose versions are
     * listed.
     */
    override val versionPickerTitle: (String) -> String = { "Version: $it" }
    override val versionPickerLoading = "Loading versions…"
    override val versionPickerEmpty = "No versions for this instance"
    override val versionPickerInstalledBadge = "Current"
    override val catalogLoading = "Loading catalog…"
}
