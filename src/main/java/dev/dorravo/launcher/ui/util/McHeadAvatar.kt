package dev.dorravo.launcher.ui.util

import dev.dorravo.launcher.config.ServiceUrls
import java.net.URLEncoder

/** The head-picture service the service last read from the config (`services.avatarUrl`). */
@Volatile
var avatarBaseUrl: String = ServiceUrls().avatarUrl

/** A picture of the player's skin head, by player name. */
fun mcHeadAvatarUrl(playerName: String, size: Int = 64): String =
    "${avatarBaseUrl.trimEnd('/')}/${URLEncoder.encode(playerName, Charsets.UTF_8)}/$size"
