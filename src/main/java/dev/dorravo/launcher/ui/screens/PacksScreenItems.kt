/*
 * Shared lazy-list item content for the packs screen, here one fixed-height vertical gap.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object PacksScreenItems {
    /**
     * Its LazyItemScope receiver lets the same stored lambda be passed to a lazy list's item
     * content.
     */
    internal val packsListSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }
}
