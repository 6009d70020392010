package dev.dorravo.launcher.util

import kotlinx.serialization.json.Json

/** One JSON setup for config files and every web API the launcher talks to. */
val LauncherJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    prettyPrint = true
    explicitNulls = false
    coerceInputValues = true
}
