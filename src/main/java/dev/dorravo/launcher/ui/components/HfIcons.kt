package dev.dorravo.launcher.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Minimize
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Upgrade

/** The launcher's icon set, by the names the screens use. */
object HfIcons {
    val add = Icons.Filled.Add
    val article = Icons.AutoMirrored.Filled.Article
    val check = Icons.Filled.Check
    val close = Icons.Filled.Close
    val cloudDownload = Icons.Filled.CloudDownload
    val expandLess = Icons.Filled.ExpandLess
    val expandMore = Icons.Filled.ExpandMore
    val extension = Icons.Filled.Extension
    val folderOpen = Icons.Filled.FolderOpen
    val fullscreen = Icons.Filled.Fullscreen
    val fullscreenExit = Icons.Filled.FullscreenExit
    val home = Icons.Filled.Home
    val inventory2 = Icons.Filled.Inventory2
    val login = Icons.AutoMirrored.Filled.Login
    val minimize = Icons.Filled.Minimize
    val moreVert = Icons.Filled.MoreVert
    val person = Icons.Filled.Person
    val playArrow = Icons.Filled.PlayArrow
    val refresh = Icons.Filled.Refresh
    val search = Icons.Filled.Search
    val settings = Icons.Filled.Settings
    val star = Icons.Filled.Star
    val stop = Icons.Filled.Stop
    val upgrade = Icons.Filled.Upgrade
}
