/*
 * Shows a log viewer for the launcher service, classifying each line by level through substring
 * matching and letting the user filter, refresh, clear, or copy a diagnostics report. LogsScreen
 * collects the service's live log and game process flows. It picks either the live buffer or a
 * snapshot read from the service, parses that into entries, and narrows them by the selected
 * LogFilter. After a refresh, the screen stays in snapshot mode and re-reads the snapshot as the
 * buffer grows or the exit code changes, until the buffer is cleared.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.platform.ClipboardUtil
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.ScrollableLazyPage
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun LogsScreen(
    service: LauncherService,
    modifier: Modifier = Modifier,
) {
    val rawLog by service.liveLog.collectAsState()
    val process by service.gameProcess.collectAsState()
    // Empty until the first refresh; a blank snapshot makes the list fall back to the live buffer.
    var snapshot by remember { mutableStateOf("") }
    // Only the refresh button sets this to false, and only the clear button sets it back to true.
    var liveOnly by remember { mutableStateOf(true) }
    var filter by remember { mutableStateOf(LogFilter.All) }
    // Once set, the button keeps the copied label for as long as this composition keeps its state.
    var diagCopied by remember { mutableStateOf(false) }
    val strings = appStrings()
    val listState = rememberLazyListState()

    // Keyed on the buffer's size, not its content, so the snapshot is re-read when the buffer goes
    // from, say, 10 lines to 11, or when the process exits. In live mode this effect does nothing.
    LaunchedEffect(rawLog.size, process?.exitCode) {
        if (!liveOnly) {
            snapshot = service.readLogSnapshot()
        }
    }

    // Live buffer while following; otherwise the last snapshot, falling back to the live buffer when it is blank.
    val entries = remember(rawLog, snapshot, liveOnly) {
        if (liveOnly) {
            // Live lines map one to one, with no trimming and no dropping of blank lines, unlike
            // parseLogLines.
            rawLog.map(::parseLogLine)
        } else {
            parseLogLines(if (snapshot.isNotBlank()) snapshot else rawLog.joinToString("\n"))
        }
    }
    val filtered = remember(entries, filter) {
        entries.filter { it.level.matches(filter) }
    }

    // Scrolls to the newest entry whenever the filtered count changes, including when switching
    // filters.
    LaunchedEffect(filtered.size) {
        if (filtered.isNotEmpty()) {
            listState.animateScrollToItem(filtered.lastIndex.coerceAtLeast(0))
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        GlassCard(Modifier.fillMaxWidth()) {
            Text("Логи", color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
            Text(
                "Вывод игры и лаунчера. Фильтруйте по уровню или обновите после запуска.",
                color = HfColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                GhostButton(
                    text = "Обновить",
                    onClick = {
                        liveOnly = false
                        snapshot = service.readLogSnapshot()
                    },
                    icon = HfIcons.refresh,
                )
                GhostButton(
                    text = "Очистить буфер",
                    onClick = {
                        service.clearLiveLog()
                        snapshot = ""
                        liveOnly = true
                    },
                )
                GhostButton(
                    text = if (diagCopied) strings.diagnosticsCopied else strings.copyDiagnostics,
                    onClick = {
                        ClipboardUtil.copy(service.buildDiagnosticsReport())
                        diagCopied = true
                    },
                )
            }
        }

        // The status card appears only while the service reports a game process.
        process?.let { proc ->
            GlassCard(Modifier.fillMaxWidth()) {
                ProcessStatus(proc) { service.stopGame() }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Counts are taken over all entries rather than the filtered ones, so each chip shows
            // how many lines selecting it would display.
            LogFilter.entries.forEach { f ->
                val count = entries.count { it.level.matches(f) }
                LogFilterChip(f.label, count, filter == f) { filter = f }
            }
        }

        GlassCard(Modifier.fillMaxWidth().weight(1f)) {
            if (filtered.isEmpty()) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Separates an empty log from a log where nothing matches the current filter.
                    Text(
                        if (entries.isEmpty()) "Логов пока нет." else "Нет записей для «${filter.label}».",
                        color = HfColors.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                ScrollableLazyPage(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                ) {
                    items(filtered.size) { index ->
                        val entry = filtered[index]
                        Text(
                            text = entry.text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            color = logEntryColor(entry.level),
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Info also takes Game and Other, so the four levels split across Error, Warn and Info. For
 * example, 3 errors, 2 warnings and 5 other lines give All 10, Error 3, Warn 2 and Info 5.
 */
private fun LogLevel.matches(filter: LogFilter) = when (filter) {
    LogFilter.All -> true
    LogFilter.Error -> this == LogLevel.Error
    LogFilter.Warn -> this == LogLevel.Warn
    LogFilter.Info -> this == LogLevel.Info || this == LogLevel.Game || this == LogLevel.Other
}

private fun logEntryColor(level: LogLevel) = when (level) {
    LogLevel.Error -> Color(0xFFF87171)
    LogLevel.Warn -> HfColors.gold
    LogLevel.Game -> HfColors.auroraTeal
    LogLevel.Info -> HfColors.muted
    LogLevel.Other -> HfColors.text.copy(alpha = .85f)
}

/**
 * The checks run in order and the first match wins, so "[WARN] Exception caught" becomes Error,
 * and "[GAME] [INFO] ready" becomes Game. " ERROR " and " WARNING " match only with a space on
 * both sides, while "[WARN" also covers "[WARNING]". The text is kept unchanged.
 */
private fun parseLogLine(line: String): LogEntry {
    val level = when {
        line.contains("[ERROR]", ignoreCase = true) || line.contains(" ERROR ", ignoreCase = true) ||
            line.contains("Exception", ignoreCase = true) || line.contains("Error:", ignoreCase = true) -> LogLevel.Error
        line.contains("[WARN", ignoreCase = true) || line.contains(" WARNING ", ignoreCase = true) -> LogLevel.Warn
        line.contains("[GAME]", ignoreCase = true) -> LogLevel.Game
        line.contains("[INFO]", ignoreCase = true) -> LogLevel.Info
        else -> LogLevel.Other
    }
    return LogEntry(level = level, text = line)
}

/**
 * Splits the snapshot on line breaks, trims trailing whitespace and skips blank lines, so a
 * trailing newline adds no empty entry.
 */
private fun parseLogLines(raw: String): List<LogEntry> =
    raw.lineSequence()
        .map { it.trimEnd() }
        .filter { it.isNotBlank() }
        .map(::parseLogLine)
        .toList()

@Composable
private fun LogFilterChip(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // The count is shown inside the chip's label text, e.g. "Error (3)".
    HfFilterChip(
        label = "$label ($count)",
        selected = selected,
        onClick = onClick,
    )
}

@Composable
private fun ProcessStatus(process: GameProcess, onStop: () -> Unit) {
    // The order of the checks decides the label: running beats stopped, and stopped beats any exit
    // code. An exit code of 0 reads as finished, 137 as an error with code 137, and no code at all
    // as unknown.
    val statusText = when {
        process.isRunning -> "Запущена"
        process.isStopped -> "Остановлена"
        process.exitCode == 0 -> "Завершена"
        process.exitCode != null -> "Ошибка (код ${process.exitCode})"
        else -> "Неизвестно"
    }
    // The colour follows the same precedence as the label: running is mint, finished or stopped is
    // muted, a nonzero code is gold.
    val statusColor = when {
        process.isRunning -> HfColors.mint
        process.exitCode == 0 || process.isStopped -> HfColors.muted
        process.exitCode != null -> HfColors.gold
        else -> HfColors.muted
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text("${process.name} · $statusText", style = MaterialTheme.typography.titleSmall, color = statusColor)
            Text("PID ${process.pid}", color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            Text(process.details, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
        }
        // The stop button appears only while the process runs and calls the service's stopGame
        // through onStop.
        if (process.isRunning) GhostButton("Стоп", onClick = onStop, icon = HfIcons.stop)
    }
}
