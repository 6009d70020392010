package dev.dorravo.launcher.ui.screens

/** Reloads the catalog with the loading flag set. */
internal suspend fun reloadPacksCatalog(
  reloadCatalog: suspend (Boolean) -> Unit,
) {
  // Suspends until reloadCatalog returns.
  reloadCatalog(true)
}
