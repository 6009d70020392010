/*
 * Describes one detail tab, pairing a ModLoader category with its icon and label.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

import dev.dorravo.launcher.instance.ModLoader

internal data class PackDetailTab(
    val category: ModLoader,
    val icon: ImageVector,
    val label: String
)
