package dev.dorravo.launcher.loader

/** The game's mod loader; the launcher installs Vanilla and Fabric itself. */
enum class LoaderType(val id: String, val displayName: String) {
    VANILLA("minecraft", "Vanilla"),
    FABRIC("fabric", "Fabric"),
    FORGE("forge", "Forge"),
    NEOFORGE("neoforge", "NeoForge"),
}
