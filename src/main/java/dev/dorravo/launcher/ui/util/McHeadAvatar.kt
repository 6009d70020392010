package dev.dorravo.launcher.ui.util

import java.net.URLEncoder

/** A picture of the player's skin head, by player name. */
fun mcHeadAvatarUrl(playerName: String, size: Int = 64): String =
    "https://mc-heads.net/avatar/${URLEncoder.encode(playerName, Charsets.UTF_8)}/$size"
