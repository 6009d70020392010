/*
 * Filter choices for the log view, each carrying a Russian label for display.
 */
package dev.dorravo.launcher.ui.screens

internal enum class LogFilter(val label: String) {
    All("Все"),
    Error("Ошибки"),
    Warn("Предупр."),
    Info("Инфо"),
}
