package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.LauncherInstance

/**
 * Binds the packs screen's catalog reload to the given service and state as a suspend callback.
 */
internal fun packsScreenReloadCatalog(
  service: LauncherService,
  instances: State<List<LauncherInstance>>,
  catalogError: MutableState<Boolean>,
): suspend (showCatalogLoading: Boolean) -> Unit = { showCatalogLoading ->
  reloadCatalog(service, instances, catalogError, showCatalogLoading)
}
