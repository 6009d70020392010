/*
 * Renders one ErrorReport as a gold-bordered card containing a title, the friendly message, an
 * optional hint, a collapsible trace with its own scroll area, an optional clickable log path and
 * a row of action buttons. Each call site keeps its own remembered state: a details toggle and two
 * flags that switch button labels after a copy. The copy button builds its clipboard text from the
 * report when clicked. Callers choose which extra buttons appear by passing or omitting
 * onCopyDiagnostics and onClose.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.errors.ErrorReport
import dev.dorravo.launcher.platform.ClipboardUtil
import dev.dorravo.launcher.platform.DesktopLauncher
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/**
 * An error panel. Shows the [ErrorReport.friendlyMessage] and an optional recovery hint,
 * with the technical detail hidden behind a details toggle and a button that copies the
 * report to the clipboard. [onClose] renders a Close button when supplied; pass null to omit it.
 */
@Composable
fun ErrorPanel(
    report: ErrorReport,
    logPath: String? = null,
    onClose: (() -> Unit)? = null,
    onCopyDiagnostics: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Set to true after a copy and never set back to false here, so the label stays on the copied
    // wording while the panel remains composed.
    val copied = remember { mutableStateOf(false) }
    val diagnosticsCopied = remember { mutableStateOf(false) }
    // Delegated with by so the toggle lambda can flip it directly. It starts false, so the trace
    // is collapsed.
    var showDetails by remember { mutableStateOf(false) }
    // Remembered outside AnimatedVisibility, so the scroll position survives collapsing and
    // expanding. The same state drives both the trace text and the scrollbar adapter.
    val detailsScroll = rememberScrollState()
    // Read on each recomposition. A null or blank trace removes both the toggle and the detail
    // area.
    val trace = report.stackTrace()
    val s = appStrings()

    GlassCard(
        modifier = modifier.fillMaxWidth().border(1.dp, HfColors.gold.copy(alpha = 0.35f), RoundedCornerShape(16.dp)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(s.errorPanelTitle, style = MaterialTheme.typography.titleMedium, color = HfColors.gold)
            Text(
                report.friendlyMessage,
                style = MaterialTheme.typography.bodyMedium,
                color = HfColors.text,
            )

            report.recoveryHint?.let { hint ->
                Text(hint, style = MaterialTheme.typography.bodySmall, color = HfColors.muted)
            }

            // Technical detail is hidden by default — only shown when the user opts in.
            if (!trace.isNullOrBlank()) {
                // One button serves as both show and hide, and its label follows the current value
                // of showDetails.
                GhostButton(if (showDetails) s.errorPanelHideDetails else s.errorPanelShowDetails, onClick = { showDetails = !showDetails })
                AnimatedVisibility(visible = showDetails) {
                    Box(modifier = Modifier.fillMaxWidth()) {
                        SelectionContainer {
                            // The text is capped at 140dp high and scrolls beyond that. The 10dp
                            // end padding reserves room on the right for the overlaid scrollbar.
                            Text(
                                text = trace,
                                style = MaterialTheme.typography.bodySmall,
                                color = HfColors.text.copy(alpha = 0.85f),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = 140.dp)
                                    .verticalScroll(detailsScroll)
                                    .padding(end = 10.dp),
                            )
                        }
                        // Aligned to CenterEnd inside the same Box, so it sits over the right edge
                        // of the text. It is fed the shared state's in-progress flag and current
                        // offset.
                        HfAutoHideVerticalScrollbar(
                            adapter = rememberScrollbarAdapter(detailsScroll),
                            isScrolling = detailsScroll.isScrollInProgress,
                            scrollSignal = detailsScroll.value,
                            modifier = Modifier.align(Alignment.CenterEnd),
                            style = HfCompactScrollbarStyle,
                            thickness = 12.dp,
                        )
                    }
                }
            }

            // The path string is displayed as given, and a click passes the same string to
            // DesktopLauncher.open.
            logPath?.let {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        "${s.errorPanelLogsAlsoIn} ",
                        style = MaterialTheme.typography.labelMedium,
                        color = HfColors.muted,
                    )
                    Text(
                        text = it,
                        style = MaterialTheme.typography.labelMedium,
                        color = HfColors.mint,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { DesktopLauncher.open(it) },
                    )
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Clipboard text is the message and a newline, then the hint and a newline if
                // present, then a blank line and the trace whenever stackTrace is non-null.
                // Example: message "Disk full", hint "Free space", trace "T" gives "Disk
                // full\nFree space\n\nT". A blank trace is still appended even though the details
                // toggle hides it.
                GhostButton(if (copied.value) s.errorPanelCopied else s.errorPanelCopy, onClick = {
                    val text = buildString {
                        append(report.friendlyMessage); append('\n')
                        report.recoveryHint?.let { append(it); append('\n') }
                        report.stackTrace()?.let { detail ->
                            append('\n'); append(detail)
                        }
                    }
                    ClipboardUtil.copy(text)
                    copied.value = true
                })
                // This button appears only when a callback is supplied. The callback runs first,
                // then the label switches to the copied wording.
                onCopyDiagnostics?.let { copyDiagnostics ->
                    GhostButton(
                        if (diagnosticsCopied.value) s.errorPanelDiagnosticsCopied else s.errorPanelDiagnostics,
                        onClick = {
                            copyDiagnostics()
                            diagnosticsCopied.value = true
                        },
                    )
                }
                // With onClose null, no Close button is drawn and the panel offers no way to
                // dismiss itself.
                if (onClose != null) {
                    GhostButton(s.errorPanelClose, onClick = onClose)
                }
            }
        }
    }
}
