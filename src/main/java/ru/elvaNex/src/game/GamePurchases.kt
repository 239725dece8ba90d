/*
 * Shows the game's order dialog, with a header and a list of items the player can buy. The order
 * state (used count, limit and items) and the coin balance are collected from GameViewModel as
 * lifecycle-aware state, and every emission from either one redraws the dialog. Each row's button
 * label, colour, icon and enabled flag come from three inputs: the item's free count, its cost,
 * and the current balance against the order limit. Tapping an enabled row calls model.buy(item),
 * and dismissing the dialog calls model.hideDialog(true).
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ru.elvaNex.src.R
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.screens.home.UiShopItem
import ru.elvaNex.src.ui.theme.LocalAppColors

@Composable
fun UiOrderDialog(model: GameViewModel) {

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // dialog can briefly show the last value it saw before resuming.
    val state by model.uiStateOrder.collectAsStateWithLifecycle()
    val coins by model.coins.collectAsStateWithLifecycle()

    // The same lambda is handed to UiDialog, so every way of dismissing the dialog goes through
    // hideDialog(true).
    val onClose = { model.hideDialog(true) }
    UiDialog(onClose = onClose) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            val textBig = MaterialTheme.typography.titleMedium
            // Converts the title font size from sp to dp so the coin icon grows with the text and
            // with the user's font scale; for example, 16sp at font scale 1.0 gives 16dp, so the
            // icon is 19.2dp.
            val TooltipTitleHeight = with(LocalDensity.current) { textBig.fontSize.toDp() }
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)) {
                // All three children share one Box, so they overlap rather than flow. The counter
                // is pinned bottom-start, the balance bottom-end, and the full-width title is
                // centred with 8dp of bottom padding that raises it above the side texts.
                Box(modifier = Modifier.fillMaxWidth()) {
                    // Слева счетчик X/Y заказов
                    Text(modifier = Modifier.align(Alignment.BottomStart),
                        text = "${state.used}/${state.limit}",
                        style = textBig
                    )

                    Text(text = "Меню",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp)
                            .align(Alignment.Center),
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        textAlign = TextAlign.Center)
                    // Справа баланс монет
                    Row(modifier = Modifier.align(Alignment.BottomEnd), verticalAlignment = Alignment.CenterVertically) {
                        // maxLines = 1 with ellipsis keeps a large balance on a single line.
                        Text(
                            text = coins.toString(),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textBig
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Image(
                            painter = painterResource(R.drawable.coin),
                            contentDescription = "Coin",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.size(TooltipTitleHeight * 1.2f)
                        )
                    }
                }
                Image(
                    painter = painterResource(R.drawable.dialog_line),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Spacer(modifier = Modifier.height(0.dp))
            }

            // --- Список покупок ---
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Rows are keyed by the item's own ind rather than by list position, so a row
                // keeps its identity when the list changes. LazyColumn requires these keys to be
                // unique within the list.
                itemsIndexed(
                    state.items,
                    key = { ind, row -> row.ind }
                ) { ind, item ->

                    // Если есть /tooltipText/ - то это слот для показа, "Количества оставшихся бесплатных покупок"
                    val afterText = if (item.free > 0) "x${item.free}" else item.cost.toString()
                    // The free check comes first, so a free item is never shown red, even when
                    // coins are below its cost.
                    val textAfterColor =
                        if (item.free > 0) LocalAppColors.current.textGreen
                        else if (coins < item.cost) LocalAppColors.current.base.error
                        else LocalAppColors.current.textButton
                    val textAfterIcon = if (item.free > 0) null else R.drawable.shop_icon_coin

                    // Reaching the limit blocks every row. For example, used = 5 and limit = 5
                    // disables all rows; with free = 0, cost = 50 and coins = 30 the row is
                    // disabled; with free = 1 it stays enabled even at zero coins.
                    val allowBuy = !(state.used >= state.limit || (item.free <= 0 && coins < item.cost))

                    // A divider is drawn above every row except the first, so dividers appear only
                    // between rows.
                    if (ind != 0) HorizontalDivider(
                        modifier = Modifier
                            .padding(vertical = 5.dp)
                            .fillMaxWidth(),
                        thickness = 1.dp,
                        color = Color(0x88000000)
                    )
                    // imageUrl is null, so the row image comes only from the local resource id.
                    UiShopItem(
                        image = item.resourceId,
                        imageUrl = null,
                        title = item.title,
                        description = item.description,
                        buttonText = afterText,
                        buttonColor = textAfterColor,
                        buttonImage = textAfterIcon,
                        enabled = allowBuy,
                        onClick = { model.buy(item) }
                    )
                }
            }
        }

    }
}
