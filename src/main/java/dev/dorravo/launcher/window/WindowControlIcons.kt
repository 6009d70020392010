/*
 * Holds the two window-button icons as composable lambdas that each draw a Material 3 Icon from
 * HfIcons, with a spoken content description and a theme tint.
 */
package dev.dorravo.launcher.window

import androidx.compose.runtime.Composable
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.theme.HfColors

/** Иконки кнопок окна: свернуть и закрыть. */
internal object WindowControlIcons {
    @JvmField
    internal val minimizeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = HfIcons.minimize,
            contentDescription = "Свернуть",
            tint = HfColors.muted,
        )
    }
    /**
     * Close uses the main text tint, so it stands out more than minimize.
     */
    @JvmField
    internal val closeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = HfIcons.close,
            contentDescription = "Закрыть",
            tint = HfColors.text,
        )
    }
}
