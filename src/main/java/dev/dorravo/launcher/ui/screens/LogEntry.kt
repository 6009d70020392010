/*
 * Holds one log line's text together with the level assigned to it.
 */
package dev.dorravo.launcher.ui.screens

internal data class LogEntry(val level: LogLevel, val text: String)
