/*
 * Maps a grid index to the content type of the item there.
 */
package dev.dorravo.launcher.ui.screens

class GridItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
