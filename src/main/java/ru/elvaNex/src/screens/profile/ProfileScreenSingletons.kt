package ru.elvaNex.src.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ProfileScreenSingletons {
  /**
   * Kept in an object, so every use shares one lambda instance.
   */
  internal val editIcon: @Composable () -> Unit = {
      Icon(Icons.Outlined.Edit, contentDescription = "Edit nickname")
  }
}
