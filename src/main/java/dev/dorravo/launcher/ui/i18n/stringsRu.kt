/*
 * Supplies the Russian text for every AppStrings member through one stateless object, so UI code
 * reads a label by property name and gets the same string on every read. Plain members are fixed
 * strings. Members typed as functions take runtime values such as counts, versions, names, dates
 * and codes, and build the sentence around them, so the Russian word order stays here rather than
 * in the callers. No member reads or changes shared state. The only call to another function is
 * sourceLabel, which renders the Java source value.
 */
package dev.dorravo.launcher.ui.i18n

/**
 * As a Kotlin object there is exactly one instance. internal limits it to this module. Every
 * abstract member of AppStrings must be overridden here, or the module does not compile, so a new
 * key added to the interface needs a Russian entry in this object too.
 */
internal object stringsRu : AppStrings {
    override val navHome = "Главная"
    override val navPacks = "Сборки"
    /**
     * This label is quoted literally inside launchExitError as «Логи». If it changes, that message
     * should change with it, or the error would point to a tab name that does not exist.
     */
    override val navLogs = "Логи"
    override val navAccount = "Аккаунт"
    override val navProfile = "Профиль"
    override val navSettings = "Настройки"

    // Settings
    override val settingsTitle = "Настройки"
    override val settingsSaved = "Сохранено"
    override val searchPacks = "Поиск сборок…"
    override val searchPackContent = "Фильтр по названию…"
    override val filterUpdatesOnly = "Только с обновлением"
    /**
     * Argument order is shown, then total. For example, shownCount(12, 40) gives "Показано 12 из
     * 40". Nothing checks that shown is at most total, so swapped arguments print as given.
     */
    override val shownCount: (Int, Int) -> String = { shown, total ->
        "Показано $shown из $total"
    }
    override val nothingFound = "Ничего не найдено"
    override val copyDiagnostics = "Скопировать диагностику"
    override val diagnosticsCopied = "Диагностика скопирована"
    override val language = "Язык"
    /**
     * The letter v is written before the value, so callers pass a bare version.
     * launcherUpdateAvailable("1.4.0") yields "…лаунчера v1.4.0". A value that already starts with
     * v would print twice.
     */
    override val launcherUpdateAvailable: (String) -> String = { version ->
        "Доступно обновление лаунчера v$version"
    }
    override val downloadLauncherUpdate = "Скачать обновление"
    override val repairPack = "Проверить файлы"
    override val useGlobalLaunchSettings = "Общие настройки запуска"
    override val useGlobalLaunchSettingsHint = "RAM и пресет из раздела «Настройки»"
    override val accessibilityTitle = "Доступность"
    override val contentFontScale = "Размер мелкого текста"
    override val highContrast = "Высокий контраст"
    override val highContrastHint = "Светлее подписи и границы"
    override val reduceMotion = "Уменьшить анимации"
    override val reduceMotionHint = "Без переходов между вкладками"
    override val transparentChrome = "Прозрачное меню и шапка"
    override val transparentChromeHint = "Фон бокового меню и заголовка окна — 65%"
    /**
     * liquidGlass and liquidGlassGroup currently hold the same text. They stay separate members so
     * the toggle label and the group heading can diverge without touching callers.
     */
    override val liquidGlass = "Liquid Glass"
    override val liquidGlassHint = "Размытие, преломление и блики стекла поверх фона"
    override val liquidGlassGroup = "Liquid Glass"
    override val glassEffectGroup = "Эффект стекла"
    override val glassBlur = "Размытие"
    override val glassRefraction = "Преломление"
    override val glassOpacity = "Непрозрачность"
    override val glassHighlight = "Блики"
    override val glassTint = "Затемнение панелей"
    override val backgroundGroup = "Фон"
    override val backgroundMode = "Тип фона"
    override val backgroundModeGradient = "Градиент"
    override val backgroundModeImage = "Фото"
    override val backgroundGradientPreset = "Пресет градиента"
    override val backgroundGradientIntensity = "Яркость акцентов"
    override val backgroundWallpaper = "Обои"
    override val backgroundNoImage = "Файл не выбран"
    override val backgroundPickImage = "Выберите изображение"
    override val backgroundImageBlur = "Размытие фото"
    override val backgroundImageDim = "Затемнение"
    override val backgroundImageSaturation = "Насыщенность"
    /**
     * The four gradient preset names are kept in Latin script rather than translated. They are
     * still overridden individually, so each can be localised later without changing the
     * interface.
     */
    override val backgroundPresetAurora = "Aurora"
    override val backgroundPresetOcean = "Ocean"
    override val backgroundPresetSunset = "Sunset"
    override val backgroundPresetMidnight = "Midnight"
    override val avoidLinuxTiling = "Вне тайлинга (Linux)"
    override val avoidLinuxTilingHint = "На Hyprland, Sway, i3 и др. — плавающее окно на весь экран"
    override val updateAllContent = "Обновить всё"
    override val updateEntry = "Обновить"
    override val updateAvailableBadge = "Обновление"
    override val installDependency = "Скачать зависимость"
    override val openDependencyPage = "Открыть на Modrinth"
    override val packUpdateAvailable = "Доступно обновление сборки"
    override val dependencyRequired = "Нужно"
    override val dependencyOptional = "Опц."
    override val dependencyConflict = "Конфликт"
    override val fileLabel = "Файл"
    override val scanContentStepFolders = "Сканирование папок mods, resourcepacks…"
    override val scanContentStepMetadata = "Чтение метаданных и иконок…"
    override val scanContentStepDependencies = "Проверка зависимостей…"
    override val scanContentStepUpdates = "Поиск обновлений на Modrinth…"
    /**
     * The count is inserted as-is. dependenciesShowMore(3) gives "ещё 3", and zero or a negative
     * number would print the same way.
     */
    override val dependenciesShowMore: (Int) -> String = { count -> "ещё $count" }
    override val cancelOperation = "Отмена"
    override val gameLaunched: (String) -> String = { name -> "Игра запущена: $name" }
    /**
     * Order is name, then version, and no v is added here, unlike launcherUpdateAvailable.
     * packUpdateTitle("Pack", "2.0") gives "Обновление: Pack 2.0".
     */
    override val packUpdateTitle: (String, String) -> String = { name, version ->
        "Обновление: $name $version"
    }
    override val packUpdateHint = "Доступна новая версия сборки с сервера."
    override val packUpdateButton = "Обновить"

    // Profile
    override val loginToSeeProgress = "Войдите в аккаунт сервера, чтобы видеть прогресс и проходку."
    override val profileLoadError = "Не удалось загрузить профиль"
    override val profileRetry = "Повторить"
    override val profileOpenOnSite = "Открыть на сайте"
    override val passActive = "Проходка активна"
    override val passExpiringSoon = "Проходка скоро истечёт"
    override val passInactive = "Нет активной проходки"
    /**
     * The abbreviation "дн." reads correctly for any number, so no plural selection is needed.
     * passRemaining(5) gives "Осталось 5 дн.". Zero or a negative value is printed unchanged.
     */
    override val passRemaining: (Int) -> String = { days -> "Осталось $days дн." }
    override val passBuy = "Купить проходку"
    override val passRenew = "Продлить"
    override val passVoteFree = "Голосовать бесплатно"
    override val reputation = "Репутация"
    override val achievements = "Достижения"
    override val referrals = "Рефералы"
    /**
     * The date arrives as a ready String, so all date formatting is the caller's job. This lambda
     * only inserts the value after "с".
     */
    override val registeredSince: (String) -> String = { date -> "На сервере с $date" }
    /**
     * Name comes first and level second, joined with a middle dot. skillLevel("Skill", 7) gives
     * "Skill · ур. 7".
     */
    override val skillLevel: (String, Int) -> String = { name, level -> "$name · ур. $level" }
    /**
     * The Long goes through a plain string template, so no digit grouping is added. skillXp(1500)
     * gives "1500 XP".
     */
    override val skillXp: (Long) -> String = { xp -> "$xp XP" }
    override val logout = "Выйти"
    override val accountTitle = "Аккаунт сервера"
    override val accountNotAuth = "Не авторизован"
    /**
     * «Играть» here matches the text of play and playButtonLaunch. Renaming those buttons should
     * update this hint as well.
     */
    override val authPasswordHint = "Логин и пароль от аккаунта на сервере. После входа «Играть» подключит к серверу и пропустит /auth."
    override val authTelegramHint = "Вход по коду из Telegram или привязка Telegram к аккаунту с паролем."
    override val authTelegramLoginHint = "Уже есть аккаунт? Отправьте боту /auth и введите код ниже."
    override val authTelegramLinkHint =
        "Ник и пароль от уже созданного аккаунта на сервере (без Telegram)."
    override val authTelegramNewPlayerHint =
        "Новый игрок? Сначала зарегистрируйтесь в игре или через бота — кнопка ниже только для аккаунта с паролем."
    override val username = "Никнейм"
    /**
     * This is only the message. The 3–16 length and allowed-character rule it describes is not
     * checked in this object.
     */
    override val usernameInvalidFormat = "Ник: 3–16 символов, только латиница, цифры и _"
    override val usernameReserved = "Этот ник зарезервирован — выберите другой"
    override val usernameRequiredForLink = "Сначала введите ник для нового аккаунта"
    override val passwordRequiredForLink = "Введите пароль аккаунта для привязки Telegram"
    override val authLinkPasswordHint = "Пароль, который вы задали при регистрации на сервере"
    override val password = "Пароль"
    override val telegramCode = "Код из Telegram"
    override val login = "Войти"
    override val loginByCode = "Войти по коду"
    override val linkTelegram = "Привязать Telegram к аккаунту"
    /**
     * The name is inserted between the greeting and the exclamation mark. An empty name would
     * leave ", !" at the end.
     */
    override val welcome: (String) -> String = { name -> "Добро пожаловать, $name!" }
    override val loginError = "Ошибка входа"
    override val telegramLinkTimeout =
        "Время ожидания привязки истекло. Попробуйте снова или выполните /link в игре."
    override val topSkills = "Топ навыков"
    override val clan = "Клан"
    override val telegramLinked = "Telegram привязан"
    override val telegramNotLinked = "Telegram не привязан — /link в игре"
    override val titleLabel = "Титул"
    override val playLoginRequired = "Войдите в аккаунт сервера — авторизация на сервере пройдёт автоматически."
    /**
     * The process exit code is shown as a plain Int. launchExitError(1) gives "Игра завершилась с
     * кодом 1. Откройте вкладку «Логи».", which names the tab labelled by navLogs.
     */
    override val launchExitError: (Int) -> String = { code ->
        "Игра завершилась с кодом $code. Откройте вкладку «Логи»."
    }

    // Packs
    override val packsTitle = "Сборки"
    override val packsSubtitle = "Установленные и каталог с сервера"
    override val installedSection = "Установленные"
    override val noPacksInstalled = "Пока нет установленных сборок"
    override val refreshCatalog = "Обновить каталог"
    override val back = "Назад"
    override val catalogSection = "Каталог"
    /**
     * This hint and catalogErrorHint both describe dropping a .mrpack file on the window. Keep
     * them in line with each other if that behaviour changes.
     */
    override val noPacksHint = "Перетащите .mrpack в окно лаунчера или установите сборку из каталога ниже."
    override val catalogUnavailable = "Каталог недоступен"
    override val catalogEmpty = "Каталог пуст"
    override val catalogErrorHint = "Не удалось загрузить список с сервера. Установите .mrpack вручную — перетащите файл в окно лаунчера."
    override val catalogEmptyHint = "На сервере пока нет опубликованных сборок. Можно установить .mrpack вручную."
    override val retry = "Повторить"
    override val renamePackTitle = "Переименовать сборку"
    override val renamePackConfirm = "Сохранить"
    override val renamePackLabel = "Название"
    override val deletePackTitle = "Удалить сборку?"
    override val deletePackConfirm = "Удалить"
    /**
     * The pack name is wrapped in «» guillemets by this lambda, so callers pass the bare name.
     * deletePackBody("Test") gives "«Test» и все её файлы будут удалены без возможности
     * восстановления.".
     */
    override val deletePackBody: (String) -> String = { name ->
        "«$name» и все её файлы будут удалены без возможности восстановления."
    }
    override val update = "Обновить"
    override val play = "Играть"
    override val packMenu = "Меню"
    override val makePrimary = "Сделать основной"
    override val packContents = "Состав сборки"
    override val rename = "Переименовать"
    override val delete = "Удалить"
    override val installed = "Установлена"
    override val install = "Установить"
    override val contentTabMods = "Моды"
    override val contentTabShaders = "Шейдеры"
    override val contentTabResourcePacks = "Ресурспаки"
    override val contentTabDatapacks = "Датапаки"
    override val contentTabOther = "Прочее"
    override val maxRamLabel = "Максимум ОЗУ"
    override val packContentEmpty = "В папке сборки пока нет модов, шейдеров или ресурспаков."
    override val packContentEmptyHint =
        "Выберите тип контента и установите из каталога Modrinth или положите файлы в папку сборки вручную."
    override val addContentFromModrinth = "Каталог Modrinth"
    override val disabledFileLabel: (String) -> String = { name -> "Отключено · $name" }
    override val openModrinthPage = "Страница на Modrinth"
    override val animations = "Анимации"
    override val animationsHint = "Переходы между вкладками и мастер настройки"
    /**
     * The server string is inserted verbatim before the final period. A value that ends in a
     * period would give two.
     */
    override val playAutoConnect: (String) -> String = { server ->
        "При запуске игра сразу подключится к $server."
    }
    override val authStatusLoggedIn = "Вход выполнен"
    override val authStatusOffline = "Оффлайн-ник"
    override val authStatusGuest = "Не авторизован"
    override val playButtonRunning = "Запущено"
    override val playButtonBusy = "Подготовка…"
    override val playButtonLogin = "Войти и играть"
    override val playButtonLaunch = "Играть"
    override val primaryPackChip = "Основная"
    override val openFolder = "Папка сборки"
    override val changePack = "Сменить сборку"
    override val profileTitle = "Паспорт игрока"
    override val achievementsTitle = "Достижения"
    override val authTabPassword = "Пароль"
    override val authTabTelegram = "Telegram"
    override val authLinkBotHint: (String, String) -> String = { bot, code ->
        "Отправьте боту @$bot: /link $code"
    }
    override val readinessJava = "Java"
    override val readinessMinecraft = "Minecraft"
    override val readinessFabric = "Fabric"
    override val readinessPack = "Сборка"
    override val readinessPrewarm = "Подготовка…"
    override val playButtonPrepare = "Подготовить и играть"
    override val packInstalledMarker = "установлена"
    /**
     * This title adds a leading v, but launcherUpdateCurrentVersion below does not. Passing the
     * same "1.4.0" to both shows "v1.4.0" in the title and "1.4.0" in the body line.
     */
    override val launcherUpdateConfirmTitle: (String) -> String = { version ->
        "Обновление лаунчера v$version"
    }
    override val launcherUpdateConfirmBody =
        "Скачается установщик и откроется автоматически. Лаунчер может закрыться — завершите установку вручную."
    override val launcherUpdateCurrentVersion: (String) -> String = { version ->
        "Текущая версия: $version"
    }
    override val onboardingTitle = "Первоначальная настройка"
    override val onboardingStepJava = "Шаг 1: Java 25"
    override val onboardingStepMinecraft = "Шаг 2: Minecraft 26.1.2"
    override val onboardingStepDone = "Шаг 3: Готово"
    override val onboardingJavaNotFound = "Java на этом ПК не найдена."
    override val onboardingJavaOnDemandHint =
        "Нужная версия скачается автоматически при первом запуске сборки. Можно указать путь вручную."
    override val onboardingInstallJava = "Установить автоматически"
    override val onboardingInstallJavaBusy = "Установка Java…"
    override val onboardingContinue = "Продолжить"
    override val onboardingInstallCustomJava = "Установить в другую папку…"
    override val onboardingPickExistingJava = "Указать уже установленную Java…"
    override val onboardingDefaultJavaDir = "Папка по умолчанию:"
    override val onboardingMinecraftHint =
        "Скачаются клиент, библиотеки, ассеты и Fabric. Это может занять несколько минут."
    override val onboardingMetaDir = "Папка для ресурсов Minecraft:"
    override val onboardingPickMetaDir = "Выбрать другую папку…"
    override val onboardingResetMetaDir = "Сбросить на папку по умолчанию"
    override val onboardingInstallMinecraft = "Установить Minecraft"
    override val onboardingInstallMinecraftBusy = "Установка…"
    override val onboardingSkipMinecraft = "Пропустить — установлю позже"
    /**
     * «Сборки» matches the text of navPacks and packsTitle. Those labels and this hint should
     * change together.
     */
    override val onboardingDoneHint =
        "Можно импортировать .mrpack или установить сборку HF из раздела «Сборки»."
    override val onboardingStart = "Начать"
    override val settingsLaunchGroup = "Запуск"
    override val settingsUiGroup = "Интерфейс"
    override val settingsDownloadsGroup = "Загрузки и логи"
    override val settingsLauncherUpdateGroup = "Обновление лаунчера"
    /**
     * The parameters are RAM in gigabytes, core count, then a name, separated by middle dots.
     * settingsSystemSubtitle(16, 8, "CPU") gives "16 ГБ · 8 ядра · CPU". The word after cores is
     * fixed and does not follow the number.
     */
    override val settingsSystemSubtitle: (Int, Int, String) -> String = { ram, cores, name ->
        "$ram ГБ · $cores ядра · $name"
    }
    /**
     * Values are megabytes with min before max. settingsRamAuto(2048, 4096) gives "ОЗУ: 2048–4096
     * МБ (авто)". The summary above reports gigabytes, so callers convert separately for each.
     */
    override val settingsRamAuto: (Int, Int) -> String = { min, max ->
        "ОЗУ: $min–$max МБ (авто)"
    }
    override val settingsFullscreen = "Полный экран"
    override val settingsAutoConnect = "Автоподключение к серверу"
    /**
     * The server name is inserted mid-sentence without quotes. It is the same kind of value that
     * playAutoConnect receives.
     */
    override val settingsAutoConnectHint: (String) -> String = { server ->
        "Сразу подключаться к $server при запуске"
    }
    override val settingsKeepLauncherOpen = "Оставлять лаунчер открытым"
    override val settingsKeepLauncherOpenHint = "Не закрывать лаунчер при запуске игры"
    override val settingsAutoCloseOnExit = "Закрывать лаунчер после выхода из игры"
    override val settingsBackgroundPrewarm = "Готовить Minecraft в фоне"
    override val settingsBackgroundPrewarmHint =
        "Скачивать Java и файлы игры, пока лаунчер открыт"
    override val settingsJvmArgs = "JVM-аргументы"
    override val settingsManualJvmArgs = "Ручные JVM-аргументы"
    /**
     * This hint pairs with settingsAdditionalJvmHint. One says the preset supplies -Xms/-Xmx, and
     * the other asks the user not to repeat them.
     */
    override val settingsManualJvmHint = "Xms/Xmx из пресета добавляются автоматически"
    override val settingsAdditionalJvm = "Дополнительные флаги JVM"
    override val settingsAdditionalJvmHint = "Не дублируйте -Xms/-Xmx"
    override val settingsJavaInstallPath = "Каталог Java"
    override val settingsJavaVersionsGroup = "Java для Minecraft"
    override val settingsJavaVersionLabel: (Int) -> String = { version -> "Java $version" }
    override val settingsJavaVersionRequired = "нужна для сборок"
    /**
     * This is the only member that calls out. The source string goes through sourceLabel, and its
     * result is placed after the dash. settingsJavaVersionFound(21, s) gives "Java 21 — " followed
     * by sourceLabel(s). sourceLabel must stay reachable from this object.
     */
    override val settingsJavaVersionFound: (Int, String) -> String = { version, source ->
        "Java $version — ${sourceLabel(source)}"
    }
    /**
     * The missing, download, browse, manual-only and not-used messages all take only the Java
     * major version. Each inserts it after "Java" as a bare Int.
     */
    override val settingsJavaVersionMissing: (Int) -> String = { version ->
        "Java $version — не найдена"
    }
    override val settingsJavaVersionDownload: (Int) -> String = { version ->
        "Скачать Java $version"
    }
    override val settingsJavaVersionBrowse: (Int) -> String = { version ->
        "Указать Java $version"
    }
    override val settingsJavaVersionManualOnly: (Int) -> String = { version ->
        "Java $version — только вручную (лаунчер не скачивает)"
    }
    override val settingsJavaVersionNotUsed: (Int) -> String = { version ->
        "Java $version — не нужна вашим сборкам"
    }
    override val settingsMinecraftMeta = "Minecraft meta"
    override val settingsParallelism = "Параллельность"
    override val settingsBandwidthTitle = "Лимит скорости"
    override val settingsBandwidthUnlimited = "Без лимита"
    /**
     * The limit is written as a whole number with a fixed unit. settingsBandwidthLimit(50) gives
     * "50 Мбит/с". The no-limit case uses settingsBandwidthUnlimited instead.
     */
    override val settingsBandwidthLimit: (Int) -> String = { limit -> "$limit Мбит/с" }
    override val settingsOpenLogs = "Открыть папку логов"
    override val settingsUnsavedChanges = "Есть несохранённые изменения"
    override val settingsResetRecommendedRam = "Сбросить к рекомендуемому"
    override val errorPanelTitle = "Ошибка"
    override val errorPanelHideDetails = "Скрыть подробности"
    override val errorPanelShowDetails = "Технические подробности"
    override val errorPanelLogsAlsoIn = "Подробности также в:"
    override val errorPanelCopy = "Копировать"
    override val errorPanelCopied = "Скопировано"
    override val errorPanelDiagnostics = "Диагностика"
    override val errorPanelDiagnosticsCopied = "Диагностика скопирована"
    override val errorPanelClose = "Закрыть"
    /**
     * The percent is passed in rather than computed from done and total, so the three values can
     * disagree if the caller sends inconsistent ones. downloadProgressFiles(30, 120, 25) gives "30
     * из 120 (25%)".
     */
    override val downloadProgressFiles: (Int, Int, Int) -> String = { done, total, percent ->
        "$done из $total ($percent%)"
    }
    /**
     * This returns its argument unchanged, so the caller supplies the full speed text, units
     * included. It still goes through this object so another language can wrap the value.
     */
    override val downloadSpeed: (String) -> String = { speed -> speed }
    /**
     * The eta string is already formatted by the caller. downloadEta("2 мин") gives "Осталось 2
     * мин".
     */
    override val downloadEta: (String) -> String = { eta -> "Осталось $eta" }
    override val downloadActivityLabel = "Загрузка"
    override val downloadActivityShow = "Показать статус загрузки"
    override val downloadActivityHide = "Скрыть статус загрузки"
    /**
     * «Подготовить и играть» quotes playButtonPrepare. That button text and this banner should
     * stay identical.
     */
    override val minecraftNotReadyBanner =
        "Minecraft и Fabric ещё не установлены. Нажмите «Подготовить и играть» или дождитесь фоновой загрузки."
    /**
     * The preset tier names are lower-case phrases, unlike the capitalised labels elsewhere in
     * this object.
     */
    override val presetTierMinimal = "минимальный профиль"
    override val presetTierBalanced = "сбалансированный профиль"
    override val presetTierPerformance = "производительный профиль"
    override val presetTierMax = "максимальный профиль"
    override val pickDirectoryJavaInstall = "Папка для установки Java"
    override val pickDirectoryJavaHome = "Папка с установленной Java (JAVA_HOME)"
    override val pickDirectoryMinecraftMeta = "Папка для Minecraft (versions, libraries, assets)"
    override val createInstanceTitle = "Создать инстанс"
    override val createInstanceConfirm = "Создать"
    override val createInstanceNameLabel = "Название"
    override val createInstanceMcLabel = "Версия Minecraft"
    override val createInstanceLoaderLabel = "Загрузчик"
    override val createInstanceLoaderVersionLabel = "Версия загрузчика"
    override val createInstanceLoaderVersionEmpty = "Нет доступных версий"
    override val createInstanceButton = "Создать инстанс"
    override val createInstanceShowSnapshots = "Показывать снапшоты"
    override val createInstanceShowWeeklySnapshots = "Показывать weekly-снапшоты (26w14a)"
    override val createInstanceStableFabricOnly = "Только стабильные версии Fabric"
    override val editInstanceTitle = "Настройки сборки"
    override val editInstanceConfirm = "Сохранить"
    override val editInstanceHint =
        "Смена версии Minecraft или загрузчика может сделать установленные моды несовместимыми."
    override val editInstanceButton = "Изменить сборку"
    override val instanceLaunchSettingsTitle = "Настройки запуска"
    override val dialogDone = "Готово"
    override val modrinthBrowseTitle = "Каталог Modrinth"
    override val modrinthBrowseSearch = "Поиск…"
    override val modrinthBrowseSearching = "Поиск на Modrinth…"
    override val modrinthBrowseSortLabel = "Сортировка"
    override val modrinthBrowseCategoryLabel = "Категория"
    override val modrinthBrowseSortRelevance = "По релевантности"
    override val modrinthBrowseSortDownloads = "По загрузкам"
    override val modrinthBrowseSortUpdated = "По обновлению"
    override val modrinthBrowseLoadMore = "Загрузить ещё"
    override val modrinthBrowsePopularHint = "Популярное для вашей версии Minecraft и загрузчика"
    override val modrinthBrowsePrevPage = "Назад"
    override val modrinthBrowseNextPage = "Дальше"
    /**
     * Current page comes before total page count. modrinthBrowsePageLabel(2, 7) gives "Страница 2
     * из 7".
     */
    override val modrinthBrowsePageLabel: (Int, Int) -> String = { page, total ->
        "Страница $page из $total"
    }
    /**
     * The parameters are the first item, the last item and the overall count.
     * modrinthBrowsePageRange(21, 40, 137) gives "21–40 из 137", with an en dash between the
     * bounds.
     */
    override val modrinthBrowsePageRange: (Int, Int, Int) -> String = { from, to, total ->
        "$from–$to из $total"
    }
    /**
     * The count is a String, so any shortening or grouping of large numbers happens before this
     * call. The noun after it is fixed and does not change with the number.
     */
    override val modrinthBrowseDownloads: (String) -> String = { count ->
        "$count загрузок"
    }
    /**
     * This takes the same two numbers as shownCount but returns only "shown из total", without the
     * "Показано" prefix.
     */
    override val modrinthBrowseResultsCount: (Int, Int) -> String = { shown, total ->
        "$shown из $total"
    }
    /**
     * Game version first, loader second. modrinthBrowseContext("1.21", "Fabric") gives "MC 1.21 ·
     * Fabric".
     */
    override val modrinthBrowseContext: (String, String) -> String = { version, loader ->
        "MC $version · $loader"
    }
    override val modrinthBrowseViewGrid = "Сетка"
    override val modrinthBrowseViewList = "Список"
    override val modrinthInstalledLabel = "Установлен"
    override val addContent = "Добавить"
    override val pickVersion = "Версия"
    /**
     * The project name follows "Версия: ". versionPickerTitle("Mod") gives "Версия: Mod".
     */
    override val versionPickerTitle: (String) -> String = { name -> "Версия: $name" }
    override val versionPickerLoading = "Загрузка версий…"
    override val versionPickerEmpty = "Нет версий для этой сборки"
    override val versionPickerInstalledBadge = "Текущая"
    override val catalogLoading = "Загрузка каталога…"
}
