/*
 * Draws a vertical navigation rail with one clickable entry per NavTab value, in enum order, plus
 * a small footer label pinned to the bottom. SidebarNav picks the rail's surface (a glass surface
 * or a flat chrome background) and its width from the scale, then gives each entry its selection
 * state, a shared item width and the motion flag. SidebarItem tracks hover through its own
 * interaction source and colours its icon, caption and background by selection first and hover
 * second. The caller owns the current tab: a click only reports the tapped tab through onSelect,
 * so the highlight moves only when the caller passes that tab back in.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.ui.NavTab
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.liquidglass.HfGlassVariant
import dev.dorravo.launcher.ui.liquidglass.HfLiquidGlassStyle
import dev.dorravo.launcher.ui.liquidglass.hfGlassSurface
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfCardHover
import dev.dorravo.launcher.ui.theme.hfChromeSurface
import dev.dorravo.launcher.ui.theme.hfMuted
import dev.dorravo.launcher.ui.theme.isLiquidGlassMode
import dev.dorravo.launcher.ui.theme.motionEnabled
import dev.dorravo.launcher.ui.theme.sidebarWidthForScale
import dev.dorravo.launcher.ui.util.mcHeadAvatarUrl

/**
 * Maps a tab to its localized caption. The Account tab reads as profile once signed in and as
 * account otherwise, so the same signedIn flag has to reach every call to keep the icon
 * description and the caption in step.
 */
@Composable
private fun label(tab: NavTab, signedIn: Boolean): String {
    val s = appStrings()
    return when (tab) {
        NavTab.Home -> s.navHome
        NavTab.Packs -> s.navPacks
        NavTab.Logs -> s.navLogs
        NavTab.Account -> if (signedIn) s.navProfile else s.navAccount
        NavTab.Settings -> s.navSettings
    }
}

@Composable
fun SidebarNav(
    tab: NavTab,
    onSelect: (NavTab) -> Unit,
    scale: Float = 1f,
    config: UiConfig = UiConfig(),
    playerName: String? = null,
    signedIn: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Items are 8 dp narrower than the rail, which leaves a 4 dp margin on each side once centred;
    // for example, a 72 dp rail gives 64 dp items.
    val sidebarWidth = sidebarWidthForScale(scale)
    val itemWidth = sidebarWidth - 8.dp
    val motionOn = motionEnabled(config)

    val glassMode = isLiquidGlassMode()
    // In glass mode the rail is inset 6 dp at start, top and bottom, and its width shrinks by the
    // same 6 dp, so its outer footprint matches the flat mode's width.
    val surfaceMod = when {
        glassMode -> Modifier
            .padding(start = 6.dp, top = 6.dp, bottom = 6.dp)
            .width(sidebarWidth - 6.dp)
            .hfGlassSurface(
                shape = HfLiquidGlassStyle.sidebarShape,
                variant = HfGlassVariant.Sidebar,
            )
        else -> Modifier.width(sidebarWidth).background(hfChromeSurface())
    }

    // The caller's modifier comes before the surface modifier, so its constraints wrap the glass
    // inset and background.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .then(surfaceMod)
            .padding(top = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Entries follow NavTab declaration order. A new enum value adds an entry here but also
        // needs a branch in each exhaustive when below.
        NavTab.entries.forEach { item ->
            SidebarItem(
                tab = item,
                selected = item == tab,
                width = itemWidth,
                motionEnabled = motionOn,
                playerName = playerName,
                signedIn = signedIn,
                onClick = { onSelect(item) },
            )
        }
        // The weighted spacer takes all leftover height, which pushes the footer text to the
        // bottom of the rail.
        Spacer(Modifier.weight(1f))
        Text(
            text = "v2.1.0",
            modifier = Modifier.padding(bottom = 12.dp),
            color = hfMuted().copy(alpha = 0.65f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun SidebarItem(
    tab: NavTab,
    selected: Boolean,
    width: androidx.compose.ui.unit.Dp,
    motionEnabled: Boolean,
    playerName: String?,
    signedIn: Boolean,
    onClick: () -> Unit,
) {
    // One remembered interaction source feeds both hoverable and clickable, so hover and clicks
    // share state within this item across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // Selection wins over hover, so a hovered selected item keeps the mint tint and mint
    // background.
    val tint = when {
        selected -> HfColors.mint
        isHovered -> HfColors.text
        else -> hfMuted()
    }

    val bg = when {
        selected -> HfColors.mint.copy(alpha = 0.14f)
        isHovered -> hfCardHover()
        else -> Color.Transparent
    }

    // As selection changes, the indicator's alpha fades between 0 and 1 over 200 ms.
    val indicatorAlpha by animateFloatAsState(
        targetValue = when {
            selected && motionEnabled -> 1f
            selected -> 1f
            else -> 0f
        },
        animationSpec = tween(200),
        label = "sidebar_indicator",
    )

    Box(
        modifier = Modifier.width(width),
        contentAlignment = Alignment.TopStart,
    ) {
        // The bar is left out once its alpha reaches zero; during a fade-out it stays composed
        // until the animation finishes.
        if (indicatorAlpha > 0f) {
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .width(3.dp)
                    .height(28.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(HfColors.mint.copy(alpha = indicatorAlpha))
            )
        }

        // Clipping before clickable and background keeps the hover fill inside the 12 dp rounded
        // corners. Because indication is null, the only press or hover feedback is the change of
        // bg.
        Column(
            modifier = Modifier
                .width(width)
                .clip(RoundedCornerShape(12.dp))
                .hfHandCursor()
                .hoverable(interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                )
                .background(bg)
                .padding(horizontal = 4.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The avatar replaces the person icon only when the user is signed in with a non-blank
            // name; otherwise the Account tab falls back to the plain icon. The avatar is not
            // tinted; it only gets a faint mint backdrop when selected.
            if (tab == NavTab.Account && signedIn && !playerName.isNullOrBlank()) {
                val avatarSize = 22.dp
                RemoteIcon(
                    url = mcHeadAvatarUrl(playerName),
                    fallback = HfIcons.person,
                    contentDescription = label(tab, signedIn),
                    modifier = Modifier
                        .size(avatarSize)
                        .clip(androidx.compose.foundation.shape.CircleShape)
                        .then(
                            if (selected) Modifier.background(HfColors.mint.copy(alpha = 0.15f))
                            else Modifier,
                        ),
                )
            } else {
                // Icons are chosen per tab and tinted with the same colour as the caption below
                // them.
                val icon = when (tab) {
                    NavTab.Home -> HfIcons.home
                    NavTab.Packs -> HfIcons.inventory2
                    NavTab.Logs -> HfIcons.article
                    NavTab.Account -> HfIcons.person
                    NavTab.Settings -> HfIcons.settings
                }
                Icon(
                    imageVector = icon,
                    contentDescription = label(tab, signedIn),
                    modifier = Modifier.size(22.dp),
                    tint = tint,
                )
            }
            // Long captions are cut to one line with an ellipsis, so every entry keeps the same
            // height.
            Text(
                text = label(tab, signedIn),
                color = tint,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
