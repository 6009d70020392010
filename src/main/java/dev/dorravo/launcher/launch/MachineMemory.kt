package dev.dorravo.launcher.launch

import java.lang.management.ManagementFactory

/** The machine's memory and cores, and the RAM range the launcher picks for the game from them. */
object MachineMemory {
    enum class Tier { MINIMAL, BALANCED, PERFORMANCE, MAX }

    val totalMb: Int by lazy {
        val os = ManagementFactory.getOperatingSystemMXBean() as? com.sun.management.OperatingSystemMXBean
        ((os?.totalMemorySize ?: (8L shl 30)) shr 20).toInt()
    }

    val cores: Int get() = Runtime.getRuntime().availableProcessors()

    fun tier(totalMb: Int = this.totalMb): Tier = when {
        totalMb < 6_000 -> Tier.MINIMAL
        totalMb < 12_000 -> Tier.BALANCED
        totalMb < 24_000 -> Tier.PERFORMANCE
        else -> Tier.MAX
    }

    /** The recommended min..max heap in MB for the game on this machine's tier. */
    fun autoRange(totalMb: Int = this.totalMb): IntRange = when (tier(totalMb)) {
        Tier.MINIMAL -> 1024..2048
        Tier.BALANCED -> 2048..4096
        Tier.PERFORMANCE -> 2048..6144
        Tier.MAX -> 4096..8192
    }

    /** The heap range the game gets under [settings]. */
    fun effectiveRange(settings: LaunchSettings): IntRange =
        if (settings.autoRam) autoRange() else settings.minRamMb.coerceAtMost(settings.maxRamMb)..settings.maxRamMb
}
