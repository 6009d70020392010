/*
 * Two layouts for browsing Modrinth results: a grid or a list.
 */
package dev.dorravo.launcher.ui.screens

internal enum class ModrinthBrowseLayout { GRID, LIST }
