/*
 * Provides two page containers, one over a plain scrolling Column and one over a LazyColumn, each
 * filling its parent inside a Box. Each one lays HfAutoHideVerticalScrollbar over its right edge.
 * The scrollbar gets an adapter built from the same scroll state, whether a scroll is in progress,
 * and an integer that changes as the position moves. Both pages use HfScrollContentPadding as
 * their default padding.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Default inner padding for both pages, applied inside the scrolled area so that it scrolls away
 * with the content.
 */
val HfScrollContentPadding = PaddingValues(top = 16.dp, bottom = 28.dp)

/**
 * Column-like page with an auto-hiding scrollbar.
 */
@Composable
fun ScrollablePage(
    modifier: Modifier = Modifier,
    values: PaddingValues = HfScrollContentPadding,
    content: @Composable () -> Unit,
) {
    // One state drives both the Column's scrolling and the scrollbar adapter, so the two stay in
    // step.
    val scroll = rememberScrollState()
    Box(modifier.fillMaxSize()) {
        // Padding comes after verticalScroll, so it sits inside the scrollable content instead of
        // shrinking the viewport.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(scroll)
                    .padding(values),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
        // Declared after the Column so it draws on top of the content. scroll.value is the pixel
        // offset, which makes it a ready-made change signal.
        HfAutoHideVerticalScrollbar(
            adapter = rememberScrollbarAdapter(scroll),
            isScrolling = scroll.isScrollInProgress,
            scrollSignal = scroll.value,
            modifier = Modifier.align(Alignment.CenterEnd),
        )
    }
}

/** [LazyColumn] with the same auto-hide scrollbar behavior. */
@Composable
fun ScrollableLazyPage(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    values: PaddingValues = HfScrollContentPadding,
    content: LazyListScope.() -> Unit,
) {
    // Combines item index and offset into one value that changes on every scroll step
    val scrollSignal = state.firstVisibleItemIndex * 1_000_000 + state.firstVisibleItemScrollOffset
    Box(modifier.fillMaxSize()) {
        // contentPadding keeps the padding inside the list, so it scrolls with the items.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = values,
            content = content,
        )
        // For example, item 3 at offset 250 gives a signal of 3,000,250.
        HfAutoHideVerticalScrollbar(
            adapter = rememberScrollbarAdapter(state),
            isScrolling = state.isScrollInProgress,
            scrollSignal = scrollSignal,
            modifier = Modifier.align(Alignment.CenterEnd),
        )
    }
}
