/*
 * Builds the click callback for dependency links, handing each clicked link to
 * navigateToLinkedDependency together with the screen state captured when the callback was built.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import dev.dorravo.launcher.instance.ContentUpdateResult
import dev.dorravo.launcher.instance.ModDependencyLink
import dev.dorravo.launcher.instance.ModLoader

import kotlinx.coroutines.CoroutineScope

/**
 * MutableState values are read only when a link is clicked, but the visibleTabs reference is fixed
 * here, so a handler built before the tabs change keeps using the old list.
 */
internal fun linkedDependencyHandler(
    scope: CoroutineScope,
    summary: MutableState<ContentUpdateResult?>,
    selectedCategory: MutableState<ModLoader?>,
    filterQuery: MutableState<String>,
    visibleTabs: List<PackDetailTab>,
    listState: LazyListState,
    contentEnriching: State<Boolean>,
    highlightedEntryPath: MutableState<String?>
): (ModDependencyLink) -> Unit = { link ->
    navigateToLinkedDependency(
        scope = scope,
        summary = summary,
        selectedCategory = selectedCategory,
        filterQuery = filterQuery,
        visibleTabs = visibleTabs,
        listState = listState,
        contentEnriching = contentEnriching,
        highlightedEntryPath = highlightedEntryPath,
        link = link
    )
}
