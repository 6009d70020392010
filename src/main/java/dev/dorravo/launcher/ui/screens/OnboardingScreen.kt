/*
 * Runs a three-step first-start wizard whose position lives in a remembered step index: 0 is Java,
 * 1 is the game files, and any other value is the final card. It collects the service's config,
 * busy flag, progress and status. From the configured game version it derives the required Java
 * major, then looks for a matching Java whenever that major, the busy flag or the config changes.
 * Buttons hand work to the service and disable themselves while it is busy. Continue buttons only
 * advance the step, so the user can finish without installing anything.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.InstanceManager
import dev.dorravo.launcher.launch.FoundJava
import dev.dorravo.launcher.launch.JavaNotFoundException
import dev.dorravo.launcher.platform.DirectoryPicker
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.formatPrepareButtonLabel
import dev.dorravo.launcher.ui.components.InstallProgressPanel
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.tabTransitionMs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The first-start wizard: Java, the game files, then done. Skip is offered on every step. */
@Composable
fun OnboardingScreen(service: LauncherService, onSkip: () -> Unit, onComplete: () -> Unit) {
    val s = appStrings()
    val config by service.config.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val progress by service.progress.collectAsState()
    val status by service.statusMessage.collectAsState()
    // Held with remember, so the step lasts only while this screen stays in the composition and
    // restarts at 0 when it is shown anew.
    var step by remember { mutableIntStateOf(0) }
    // Recomputed when the game version changes. A failure is reported under "Java" and leaves
    // major null, which disables the three Java buttons below.
    val major by produceState<Int?>(null, config.mcVersion) {
        value = runCatching { service.requiredJavaMajor(config.mcVersion) }.onFailure { service.reportError("Java", it) }.getOrNull()
    }
    // Looked up again after each install and each change of the Java settings.
    val found by produceState<FoundJava?>(null, major, isBusy, config) {
        // Stays null while major is unknown. The search runs on Dispatchers.IO so it does not
        // block the UI thread.
        value = major?.let { withContext(Dispatchers.IO) { service.findJava(it) } }
    }
    val ms = tabTransitionMs(config.ui)

    // Fills the width but never grows past 720 dp, so the wizard stays a narrow column on wide
    // windows.
    Column(Modifier.fillMaxWidth().widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(s.onboardingTitle, Modifier.weight(1f), color = HfColors.text, style = MaterialTheme.typography.headlineMedium)
            GhostButton(s.onboardingSkipMinecraft, onSkip)
        }
        // Keyed on step, so each change swaps the card: the new one fades in while sliding in from
        // an eighth of its width (100 px for an 800 px card), and the old one fades out, both over
        // ms milliseconds.
        AnimatedContent(
            targetState = step,
            transitionSpec = { (fadeIn(tween(ms)) + slideInHorizontally(tween(ms)) { it / 8 }) togetherWith fadeOut(tween(ms)) },
            label = "onboarding_step",
        ) { current ->
            GlassCard(Modifier.fillMaxWidth()) {
                // Branches on current rather than step, so while the transition runs the outgoing
                // card keeps drawing its own step.
                when (current) {
                    0 -> {
                        Text(s.onboardingStepJava, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                        // With no Java found, the gold warning and the on-demand hint replace the
                        // found version and home path.
                        found?.let {
                            Text(s.settingsJavaVersionFound(it.major, it.source), color = HfColors.mint)
                            Text(it.home, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        } ?: run {
                            Text(s.onboardingJavaNotFound, color = HfColors.gold)
                            Text(s.onboardingJavaOnDemandHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        }
                        Text("${s.onboardingDefaultJavaDir} ${service.home.javaDir(config).path}", color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        if (isBusy) InstallProgressPanel(status, progress, isActive = true)
                        // major is a delegated property and cannot be smart-cast, so a local copy
                        // is taken. The enabled checks test m != null, and the m!! inside the
                        // lambdas relies on those buttons being disabled while it is null.
                        val m = major
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            GlowButton(if (isBusy) formatPrepareButtonLabel(s.onboardingInstallJavaBusy, progress) else s.onboardingInstallJava, { service.installJavaAsync(m!!) }, enabled = !isBusy && m != null, loading = isBusy)
                            GhostButton(s.onboardingInstallCustomJava, {
                                // The picker opens at the default Java folder. A cancelled pick
                                // gives null and installs nothing; otherwise Java is installed
                                // into the chosen folder.
                                DirectoryPicker.pick(s.pickDirectoryJavaInstall, service.home.javaDir(config))?.let { service.installJavaAsync(m!!, it) }
                            }, enabled = !isBusy && m != null)
                            GhostButton(s.onboardingPickExistingJava, {
                                // setJavaPath answers false when the chosen folder is not accepted
                                // for this major, and that case is reported as a
                                // JavaNotFoundException for m.
                                DirectoryPicker.pick(s.pickDirectoryJavaHome)?.let { if (!service.setJavaPath(m!!, it)) service.reportError("Java", JavaNotFoundException(m)) }
                            }, enabled = !isBusy && m != null)
                        }
                        // Moving on needs no Java to be found, only that no install is running.
                        GlowButton(s.onboardingContinue, { step = 1 }, enabled = !isBusy)
                    }
                    1 -> {
                        Text(s.onboardingStepMinecraft, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                        Text(s.onboardingMinecraftHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        Text("${s.onboardingMetaDir} ${service.home.metaDir(config).path}", color = HfColors.text)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            GhostButton(s.onboardingPickMetaDir, {
                                // The picker starts at the current folder. The choice is stored as
                                // an absolute path, and the config update recomposes the path
                                // shown above.
                                DirectoryPicker.pick(s.pickDirectoryMinecraftMeta, service.home.metaDir(config))?.let { dir ->
                                    service.updateConfig { it.copy(minecraftMetaDir = dir.absolutePath) }
                                }
                            }, enabled = !isBusy)
                            // Enabled only while a custom folder is set. Clearing it to null
                            // changes what metaDir(config) resolves and shows.
                            GhostButton(s.onboardingResetMetaDir, { service.updateConfig { it.copy(minecraftMetaDir = null) } }, enabled = !isBusy && config.minecraftMetaDir != null)
                        }
                        if (isBusy) InstallProgressPanel(status, progress, isActive = true)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            GlowButton(if (isBusy) formatPrepareButtonLabel(s.onboardingInstallMinecraftBusy, progress) else s.onboardingInstallMinecraft, {
                                // Prepares the instance whose id is InstanceManager.DEFAULT_ID.
                                // first throws if that instance is not in the service's list.
                                service.prepareInstanceAsync(service.instances.value.first { it.id == InstanceManager.DEFAULT_ID })
                            }, enabled = !isBusy, loading = isBusy)
                            GlowButton(s.onboardingContinue, { step = 2 }, enabled = !isBusy)
                        }
                    }
                    else -> {
                        Text(s.onboardingStepDone, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                        Text(s.onboardingDoneHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        // onComplete is reachable only from this last card, while onSkip is
                        // offered above on every step.
                        GlowButton(s.onboardingStart, onComplete, primary = true)
                    }
                }
            }
        }
    }
}
