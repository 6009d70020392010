package dev.dorravo.launcher.ui.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** The launcher's languages and their label tables. */
enum class AppLocale(val tag: String, val strings: AppStrings) {
    RU("ru", stringsRu),
    EN("en", stringsEn),
    ;

    companion object {
        /** An unknown or blank tag falls back to Russian. */
        fun fromTag(tag: String?): AppLocale = entries.firstOrNull { it.tag.equals(tag?.substringBefore('-'), ignoreCase = true) } ?: RU
    }
}

private val LocalAppLocale = staticCompositionLocalOf { AppLocale.RU }

@Composable
fun ProvideAppLocale(locale: AppLocale, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppLocale provides locale, content = content)
}

@Composable
fun appStrings(): AppStrings = LocalAppLocale.current.strings

/** Where a Java was found, in Russian: a source value from the Java finder. */
fun sourceLabel(source: String): String = when (source) {
    "manual" -> "указана вручную"
    "launcher" -> "установлена лаунчером"
    "java_home" -> "JAVA_HOME"
    "system" -> "системная"
    else -> source
}

/** Where a Java was found, in English. */
fun sourceLabelEn(source: String): String = when (source) {
    "manual" -> "set by hand"
    "launcher" -> "installed by the launcher"
    "java_home" -> "JAVA_HOME"
    "system" -> "system"
    else -> source
}
