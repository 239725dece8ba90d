package ru.elvaNex.src.screens.carousing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import ru.elvaNex.src.R

internal object CarousingScreenSingletons {
    /**
     * Ignores its String argument: always draws the vip drawable filling its bounds, with no
     * accessibility description.
     */
    val vipImage: @Composable (String) -> Unit =
        { it: String ->
            Image(
                painterResource(R.drawable.vip),
                null,
                Modifier.fillMaxSize()
            )
        }
}
