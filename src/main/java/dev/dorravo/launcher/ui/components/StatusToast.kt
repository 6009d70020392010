/*
 * Shows a one-line status message as a full-width card with a thin mint border, pairing a small
 * leading icon with medium-weight text; the icon is HfIcons.playArrow unless the caller passes
 * another.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun StatusToast(text: String, modifier: Modifier = Modifier, icon: ImageVector = HfIcons.playArrow) {
  // The caller's modifier comes first in the chain, so full width and the 16.dp rounded border are
  // added after any constraints the caller passes; the border uses mint at 35% alpha, lighter than
  // the fully opaque mint icon tint.
  GlassCard(
    modifier = modifier.fillMaxWidth().border(1.dp, HfColors.mint.copy(alpha = 0.35f), RoundedCornerShape(16.dp)),
  ) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
      // A null contentDescription marks the icon as decorative, so accessibility services read
      // only the text beside it.
      Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = HfColors.mint)
      Text(text = text, color = HfColors.text, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
    }
  }
}
