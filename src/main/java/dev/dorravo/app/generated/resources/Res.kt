@file:OptIn(InternalResourceApi::class)

package dev.dorravo.app.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The app's compose resources, written by hand in the shape the resources plug-in generates
 * (this build has no Gradle to generate it): the images under `composeResources/`.
 */
object Res {
    object drawable
}

private fun drawable(name: String) = DrawableResource(
    "drawable:$name",
    setOf(ResourceItem(emptySet(), "composeResources/dev.dorravo.app.generated.resources/drawable/$name.png", -1, -1)),
)

private val vanilla = drawable("vanillaLogo")
private val fabric = drawable("fabricLogo")
private val forge = drawable("forgeLogo")
private val neoforge = drawable("neoforgeLogo")

val Res.drawable.vanillaLogo: DrawableResource get() = vanilla
val Res.drawable.fabricLogo: DrawableResource get() = fabric
val Res.drawable.forgeLogo: DrawableResource get() = forge
val Res.drawable.neoforgeLogo: DrawableResource get() = neoforge
