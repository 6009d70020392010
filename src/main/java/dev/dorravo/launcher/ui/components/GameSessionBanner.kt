/*
 * Shows a card describing the state of a game process, with a stop action while it runs. A when
 * block maps the process flags and exit code to a title, subtitle and accent colour, and a row
 * lays these out beside an optional button that calls onStop.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun GameSessionBanner(
    process: GameProcess,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val running = process.isRunning
    val stopped = process.isStopped
    // Cases are checked in order, so a running or stopped process is never reported by its exit
    // code; code 0 counts as a normal finish, any other non-null code as an error with the code in
    // the subtitle, and a null code falls through to the generic session title.
    val (title, subtitle, accent) = when {
        running -> Triple("Игра запущена", "${process.name} · PID ${process.pid}", HfColors.mint)
        stopped -> Triple("Игра остановлена", process.name, HfColors.muted)
        process.exitCode == 0 -> Triple("Игра завершилась", process.name, HfColors.mint)
        process.exitCode != null -> Triple(
            "Игра завершилась с ошибкой",
            "${process.name} · код ${process.exitCode}",
            HfColors.gold,
        )
        else -> Triple("Сессия игры", process.name, HfColors.muted)
    }
    GlassCard(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    title,
                    style = MaterialTheme.typography.titleSmall,
                    color = accent,
                )
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = HfColors.muted,
                )
            }
            // The button uses the isRunning value read at the top of this composition.
            if (running) {
                GhostButton(text = "Стоп", onClick = onStop, icon = HfIcons.stop)
            }
        }
    }
}
