package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/** The first-start wizard: Java, the game files, then done. */
@Composable
fun OnboardingScreen(service: LauncherService, onSkip: () -> Unit, onComplete: () -> Unit) {
    val s = appStrings()
    Column(Modifier.fillMaxWidth().widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(s.onboardingTitle, color = HfColors.text, style = MaterialTheme.typography.headlineMedium)
        GlassCard(Modifier.fillMaxWidth()) {
            Text(s.onboardingStepDone, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
            Text(s.onboardingDoneHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GlowButton(s.onboardingStart, onComplete)
                GhostButton(s.onboardingSkipMinecraft, onSkip)
            }
        }
    }
}
