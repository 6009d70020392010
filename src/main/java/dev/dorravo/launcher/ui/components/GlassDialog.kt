package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfBorder

/** A modal card with a title, scrollable content, Cancel and a confirm button. */
@Composable
fun GlassDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean = true,
    compact: Boolean = false,
    widthModifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val strings = appStrings()
    val shape = RoundedCornerShape(18.dp)
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = widthModifier
                .clip(shape)
                .background(HfColors.bgElevated, shape)
                .border(1.dp, hfBorder(), shape)
                .padding(if (compact) 16.dp else 22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 460.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = content,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GhostButton(strings.cancelOperation, onDismiss)
                GlowButton(confirmText, onConfirm, enabled = confirmEnabled)
            }
        }
    }
}
