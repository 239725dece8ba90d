/*
 * Holds two ready composable lambdas, one drawing the back arrow icon and one the refresh icon,
 * for any slot that takes composable content.
 */
package ru.elvaNex.src.game

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object GameBarIcons {
    /**
     * Stored as values, so every caller gets the same lambda instance.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBackIosNew,
            contentDescription = "Back game"
        )
    }
    internal val refreshIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Back game"
        )
    }
}
