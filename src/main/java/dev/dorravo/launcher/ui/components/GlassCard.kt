/*
 * Wraps content in HfCard, passing the modifier, optional click handler and column-scoped content
 * through unchanged.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    HfCard(modifier = modifier, onClick = onClick, content = content)
}
