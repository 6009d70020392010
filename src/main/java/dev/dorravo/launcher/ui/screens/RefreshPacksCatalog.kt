package dev.dorravo.launcher.ui.screens

/** Reloads catalog with the refreshing flag on while it runs. */
internal suspend fun refreshPacksCatalog(
  onCatalogRefreshing: (Boolean) -> Unit,
  reloadCatalog: suspend (Boolean) -> Unit,
) {
  // Set before the reload starts so the indicator covers the whole reload.
  onCatalogRefreshing(true)
  reloadCatalog(true)
  onCatalogRefreshing(false)
}
