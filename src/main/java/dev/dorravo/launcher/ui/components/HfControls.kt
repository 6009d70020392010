package dev.dorravo.launcher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.ui.liquidglass.HfGlassVariant
import dev.dorravo.launcher.ui.liquidglass.HfLiquidGlassStyle
import dev.dorravo.launcher.ui.liquidglass.hfGlassSurface
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfBorder
import dev.dorravo.launcher.ui.theme.hfCard
import dev.dorravo.launcher.ui.theme.hfCardHover
import dev.dorravo.launcher.ui.theme.isLiquidGlassMode
import kotlinx.coroutines.delay

/** The launcher's card: theme fill and border, or a glass surface in glass mode. */
@Composable
fun HfCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = HfLiquidGlassStyle.cardShape
    val surface = if (isLiquidGlassMode()) {
        Modifier.hfGlassSurface(shape, HfGlassVariant.Card)
    } else {
        Modifier.clip(shape).background(hfCard(), shape).border(1.dp, hfBorder(), shape)
    }
    Column(
        modifier = modifier
            .then(surface)
            .then(if (onClick != null) Modifier.hfHandCursor().clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

/** The main call to action: a mint button; [primary] makes it taller and bold. */
@Composable
fun GlowButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
    primary: Boolean = false,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.hfHandCursor(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = HfColors.mint,
            contentColor = HfColors.onMint,
            disabledContainerColor = HfColors.mint.copy(alpha = 0.35f),
            disabledContentColor = HfColors.onMint.copy(alpha = 0.7f),
        ),
        contentPadding = if (primary) PaddingValues(horizontal = 24.dp, vertical = 14.dp) else ButtonDefaults.ContentPadding,
    ) {
        ButtonContent(text, icon, loading, HfColors.onMint, if (primary) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/** A quiet outlined button for secondary actions. */
@Composable
fun GhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
) {
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.hfHandCursor(),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, if (enabled) HfColors.mint.copy(alpha = 0.35f) else hfBorder()),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = HfColors.text, disabledContentColor = HfColors.muted),
    ) {
        ButtonContent(text, icon, loading, if (enabled) HfColors.text else HfColors.muted, FontWeight.Medium)
    }
}

@Composable
private fun ButtonContent(text: String, icon: ImageVector?, loading: Boolean, tint: Color, weight: FontWeight) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = tint, strokeWidth = 2.dp)
        } else if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
        }
        Text(text, fontWeight = weight, style = MaterialTheme.typography.labelLarge, color = tint)
    }
}

/** A small icon-and-label button without a frame. */
@Composable
fun IconGhostButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .hfHandCursor()
            .clickable(enabled = enabled, onClick = onClick)
            .background(hfCardHover())
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = if (enabled) HfColors.text else HfColors.muted
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = tint)
        Text(label, color = tint, style = MaterialTheme.typography.labelMedium)
    }
}

/** A selectable pill for filters and tabs. */
@Composable
fun HfFilterChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(999.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) HfColors.mint.copy(alpha = 0.16f) else hfCardHover())
            .border(1.dp, if (selected) HfColors.mint.copy(alpha = 0.55f) else hfBorder(), shape)
            .hfHandCursor()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(label, color = if (selected) HfColors.mint else HfColors.text, style = MaterialTheme.typography.labelMedium)
    }
}

/** Shows [text] in a small card while the pointer rests on [content]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HfTooltip(text: String, content: @Composable () -> Unit) {
    TooltipArea(
        tooltip = {
            Surface(shape = RoundedCornerShape(8.dp), color = HfColors.bgElevated, border = BorderStroke(1.dp, hfBorder())) {
                Text(text, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = HfColors.text, style = MaterialTheme.typography.labelSmall)
            }
        },
        delayMillis = 500,
        tooltipPlacement = androidx.compose.foundation.TooltipPlacement.CursorPoint(offset = DpOffset(0.dp, 16.dp)),
        content = content,
    )
}

@Composable
fun HfLinearProgress(fraction: Float, modifier: Modifier = Modifier) {
    LinearProgressIndicator(
        progress = { fraction },
        modifier = modifier.fillMaxWidth(),
        color = HfColors.mint,
        trackColor = HfColors.cardHover,
    )
}

/** The launcher's logo. */
@Composable
fun HfLogo(size: Dp = 32.dp, modifier: Modifier = Modifier) {
    Image(painterResource("icons/launcher.png"), contentDescription = null, modifier = modifier.size(size))
}

/** Logo and name at the left of the title bar. */
@Composable
fun HfBrandTitle(modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        HfLogo(size = 22.dp)
        Text("Horizon Frontier", color = HfColors.text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    }
}

val HfCompactScrollbarStyle = ScrollbarStyle(
    minimalHeight = 24.dp,
    thickness = 6.dp,
    shape = RoundedCornerShape(3.dp),
    hoverDurationMillis = 200,
    unhoverColor = Color.White.copy(alpha = 0.18f),
    hoverColor = Color.White.copy(alpha = 0.35f),
)

/** A scrollbar that shows while the content scrolls and fades out a moment after. */
@Composable
fun HfAutoHideVerticalScrollbar(
    adapter: ScrollbarAdapter,
    isScrolling: Boolean,
    scrollSignal: Int,
    modifier: Modifier = Modifier,
    style: ScrollbarStyle = HfCompactScrollbarStyle.copy(thickness = 8.dp),
    thickness: Dp = style.thickness,
) {
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(scrollSignal, isScrolling) {
        visible = true
        if (!isScrolling) {
            delay(900)
            visible = false
        }
    }
    val alpha by animateFloatAsState(if (visible) 1f else 0f, tween(250), label = "scrollbar")
    // As tall as the viewport it scrolls, so it never stretches the box it is laid over.
    val height = with(LocalDensity.current) { adapter.viewportSize.toFloat().toDp() }
    VerticalScrollbar(
        adapter = adapter,
        modifier = modifier.height(height).width(thickness).alpha(alpha),
        style = style.copy(thickness = thickness),
    )
}

fun Modifier.hfHandCursor(): Modifier = pointerHoverIcon(PointerIcon.Hand)

@Composable
fun SettingsGroupDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier = modifier.fillMaxWidth().padding(vertical = 4.dp), color = hfBorder())
}
