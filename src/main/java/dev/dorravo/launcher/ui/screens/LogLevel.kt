/*
 * Levels a log entry can carry; Game and Other have no same-named LogFilter.
 */
package dev.dorravo.launcher.ui.screens

internal enum class LogLevel { Error, Warn, Info, Game, Other }
