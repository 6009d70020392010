/*
 * Renders a card asking the user to confirm a launcher update, with a gold title carrying the
 * update's tag, a muted explanation, the running version and a row holding a download button and a
 * cancel button. The card keeps no state of its own: the caller supplies the downloading flag and
 * both callbacks, so the button shows progress only once the caller sets that flag.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.update.UpdateInfo

@Composable
fun LauncherUpdateConfirmCard(
  updateInfo: UpdateInfo,
  downloading: Boolean,
  onDownload: () -> Unit,
  onCancel: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val strings = appStrings()
  GlassCard(modifier = modifier.fillMaxWidth()) {
    Column(
      modifier = Modifier.padding(4.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        strings.launcherUpdateConfirmTitle(updateInfo.tag),
        color = HfColors.gold,
        style = MaterialTheme.typography.titleSmall,
      )
      Text(
        strings.launcherUpdateConfirmBody,
        color = HfColors.muted,
        style = MaterialTheme.typography.bodySmall,
      )
      Text(
        strings.launcherUpdateCurrentVersion(updateInfo.currentVersion),
        color = HfColors.muted,
        style = MaterialTheme.typography.labelSmall,
      )
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // While downloading is true this button gets enabled = false and loading = true, so it
        // shows progress instead of offering another start; weight(1f) gives it all the row width
        // the cancel button leaves.
        GlowButton(
          text = strings.downloadLauncherUpdate,
          onClick = onDownload,
          modifier = Modifier.weight(1f),
          enabled = !downloading,
          loading = downloading,
          icon = HfIcons.cloudDownload,
        )
        // Cancel receives no downloading state, so its appearance here does not change while a
        // download runs.
        GhostButton(text = strings.cancelOperation, onClick = onCancel)
      }
    }
  }
}
