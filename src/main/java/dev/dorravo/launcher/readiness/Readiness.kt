package dev.dorravo.launcher.readiness

/** Which parts the preferred instance still needs before it can be played. */
data class Readiness(
    val java: Boolean = false,
    val minecraft: Boolean = false,
    val fabric: Boolean = false,
    val pack: Boolean = false,
    /** A background prewarm is downloading missing parts right now. */
    val prewarming: Boolean = false,
) {
    fun isReady() = java && minecraft && fabric && pack
}
