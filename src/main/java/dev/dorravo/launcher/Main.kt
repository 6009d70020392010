/*
 * Starts the Compose desktop application, with LauncherMain.mainWindowContent as its window
 * content.
 */
package dev.dorravo.launcher

import androidx.compose.ui.window.application

fun main() = application(content = LauncherMain.mainWindowContent)
