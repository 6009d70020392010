/*
 * Kinds of row for a pack detail list, so one flat list can hold status rows, tabs, search,
 * entries and a trailing spacer.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.instance.ContentEntry

internal sealed interface PackDetailListRow {
    data object Loading : PackDetailListRow
    data object Empty : PackDetailListRow
    data object Enriching : PackDetailListRow
    data object Tabs : PackDetailListRow
    data object Search : PackDetailListRow
    /**
     * Carries two counts, shown and total, for the summary line.
     */
    data class SearchSummary(val shown: Int, val total: Int) : PackDetailListRow
    data object NoMatches : PackDetailListRow
    /**
     * The divider flag is set per entry by whoever builds the rows.
     */
    data class Entry(val entry: ContentEntry, val showDivider: Boolean) : PackDetailListRow
    data object BottomSpacer : PackDetailListRow
}
