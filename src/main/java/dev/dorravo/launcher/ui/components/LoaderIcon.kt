/*
 * Draws a mod loader's logo at a fixed square size, picking a bundled drawable resource from the
 * loader type.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import dev.dorravo.app.generated.resources.Res
import dev.dorravo.app.generated.resources.fabricLogo
import dev.dorravo.app.generated.resources.forgeLogo
import dev.dorravo.app.generated.resources.neoforgeLogo
import dev.dorravo.app.generated.resources.vanillaLogo
import dev.dorravo.launcher.loader.LoaderType

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun LoaderIcon(
  type: LoaderType,
  label: String,
  contentDescription: String?,
  modifier: Modifier = Modifier,
  size: Dp = 24.dp,
) {
  // Each loader type listed maps to its own logo resource.
  val resource: DrawableResource =
    when (type) {
      LoaderType.VANILLA -> Res.drawable.vanillaLogo
      LoaderType.FABRIC -> Res.drawable.fabricLogo
      LoaderType.FORGE -> Res.drawable.forgeLogo
      LoaderType.NEOFORGE -> Res.drawable.neoforgeLogo
    }
  // The size value sets both width and height, 24.dp by default. ContentScale.Fit scales the logo
  // to fit inside that square while keeping its aspect ratio, so a non-square logo leaves empty
  // margins rather than being cropped or stretched.
  Image(
    painter = painterResource(resource),
    contentDescription = contentDescription,
    modifier = modifier.size(size),
    contentScale = ContentScale.Fit,
  )
}
