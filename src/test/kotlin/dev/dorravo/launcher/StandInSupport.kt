package dev.dorravo.launcher

import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.LauncherHome
import stubs.StandIns
import java.io.File

/** Starts the stand-ins from `stubs/data` on free loopback ports. */
fun startStandIns(): StandIns = StandIns(File("stubs/data")).start()

/** A launcher home whose config points every outside address at [standIns]. */
fun homeFor(dir: File, standIns: StandIns, config: LauncherConfig = LauncherConfig(onboardingComplete = true)): LauncherHome {
    val home = LauncherHome(dir)
    home.saveConfig(LauncherHome.withEnvironment(config) { standIns.environment[it] })
    return home
}

/** A launcher home whose outside addresses all point at a loopback port where nothing listens. */
fun offlineHome(dir: File, config: LauncherConfig = LauncherConfig(onboardingComplete = true)): LauncherHome {
    val port = java.net.ServerSocket(0).use { it.localPort }
    val home = LauncherHome(dir)
    home.saveConfig(LauncherHome.withEnvironment(config) { if (it == "HF_GAME_SERVER") "127.0.0.1:$port" else "http://127.0.0.1:$port" })
    return home
}
