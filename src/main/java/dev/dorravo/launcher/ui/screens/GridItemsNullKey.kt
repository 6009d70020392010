/*
 * A key function that returns null for every item it gets.
 */
package dev.dorravo.launcher.ui.screens

object GridItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
