package dev.dorravo.launcher.ui

/** The sidebar's tabs, in the order they are shown. */
enum class NavTab { Home, Packs, Logs, Account, Settings }
