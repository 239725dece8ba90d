/*
 * Draws one inventory cell whose every size is derived from the given width. The order_cell
 * drawable is stretched over a box 1.3 times as tall as it is wide. Inside, an optional caption
 * row sits at the top and an optional item image fills the height that remains. The cell always
 * takes clicks, with a ripple only when a handler is passed.
 */
package ru.elvaNex.src.auxiliary

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import ru.elvaNex.src.R
import ru.elvaNex.src.ui.theme.LocalAppColors

@Composable
fun UiInventoryCell(
    modifier: Modifier = Modifier,
    width: Dp,
    text: String?,
    itemRes: Int? = null,
    textColor: Color = LocalAppColors.current.base.onSurface,
    iconPremium: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    // Dp.toSp divides by the user's font scale, so the text height tracks the cell width, not the
    // system text size. For example, width 50.dp gives a font of 10.dp worth of sp.
    val textFontSize = with(density) { (width * 0.2f).toSp() }
    // Converting back to Dp undoes the font scale, so for width 50.dp the premium icon is 13.dp
    // whatever the font scale is.
    val premiumIconSize = with(density) { textFontSize.toDp() * 1.3f }

    val itemImageBottomPadding = width * 0.12f

    val textRowSidePadding = width * 0.08f
    val textRowTopPadding = width * 0.05f

    val cellPadding = width * 0.08f
    // A width of 50.dp gives a 65.dp tall cell, and the background drawable is stretched to fill
    // it.
    val cellHeight = width * 1.3f
    val premiumSpacing = width * 0.06f

    Surface(color = Color.Transparent) {
        // The cellPadding gap from spacedBy only appears when both the caption row and the image
        // are shown. With a single child there is nothing to space.
        Column(
            modifier = modifier
                .width(width)
                .height(cellHeight)
                .paint(
                    painter = painterResource(R.drawable.order_cell),
                    contentScale = ContentScale.FillBounds
                )
                .then(
                    if (onClick != null) Modifier.clickable(onClick = onClick)
                    // Without a handler the cell still consumes clicks, but shows no indication
                    else Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    )
                ),
            verticalArrangement = Arrangement.spacedBy(cellPadding)
        ) {
            // With a null text the caption row and its premium icon are skipped entirely, even if
            // iconPremium is true. The image then gets the whole height.
            if (text != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = textRowSidePadding,
                            end = textRowSidePadding,
                            top = textRowTopPadding
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(premiumSpacing)
                ) {
                    if (iconPremium) {
                        Image(
                            painter = painterResource(R.drawable.vip),
                            contentDescription = null,
                            modifier = Modifier.size(premiumIconSize),
                            contentScale = ContentScale.Inside
                        )
                    }
                    // The weighted spacer takes up the free width, which pushes the text to the
                    // end of the row whether or not the icon is present. With the icon shown,
                    // premiumSpacing is added on both sides of the spacer.
                    Spacer(Modifier.weight(1f))
                    // The text is kept to one line without wrapping, and an ellipsis replaces
                    // whatever does not fit between the side paddings.
                    Text(
                        text = text,
                        color = textColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = textFontSize),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
            // weight(1f) gives the image whatever height the caption and the gap leave over.
            // FillHeight scales the image to that height and anchors it to the bottom, and the
            // bottom padding lifts it 12% of the width above the cell's lower edge.
            if (itemRes != null) {
                Image(
                    painter = painterResource(itemRes),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = itemImageBottomPadding),
                    alignment = Alignment.BottomCenter,
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }
}
