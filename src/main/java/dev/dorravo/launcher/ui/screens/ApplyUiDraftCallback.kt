package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.config.UiConfig

/** Binds [applyUiDraft] to the given service and UI state. */
internal fun applyUiDraftCallback(
  service: LauncherService,
  ui: MutableState<UiConfig>,
): (UiConfig) -> Unit = { flat -> applyUiDraft(service, ui, flat) }
