/*
 * Maps a list index to the key computed for the item there.
 */
package dev.dorravo.launcher.ui.screens

class LazyItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
