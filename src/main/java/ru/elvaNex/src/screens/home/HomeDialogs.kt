/*
 * Shows the home screen's dialogs, drawing the one that matches the view model's current dialog
 * state, or nothing when that state is null. Buttons send work back to the view model: they move
 * to another dialog state through showDialog, start a game mode with the current Context, or buy
 * an item through the Activity found from that Context. Each dialog built directly here calls
 * hideDialog(true) when closed. UiButtonPlay and UiMoneyInfo are private layout helpers for the
 * new-game and currency dialogs.
 */
package ru.elvaNex.src.screens.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiDialogTemplate
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.modules.findActivity

@Composable
fun UiHomeDialogs(vm: HomeViewModel) {
    val context = LocalContext.current
    // Collection stops while the lifecycle is below STARTED. Each is-branch smart-casts dialog,
    // which is how the NotAuth and NewStand branches can read item and standId.
    when (val dialog = vm.dialog.collectAsStateWithLifecycle().value) {
        is HomeViewModel.DialogState.NotAuth -> {
            // The back button does not close the dialog. It switches back to the Shop dialog.
            // remember(vm) keeps one lambda instance across recompositions.
            val close: () -> Unit = remember(vm) { { vm.showDialog(HomeViewModel.DialogState.Shop) } }
            // The buy callback is also keyed on dialog, so a NotAuth state with a different item
            // gets a new lambda. If findActivity finds no Activity, the click does nothing. The
            // item is passed to shopItemClick with false as its last argument.
            UiDialog(
                text = stringResource(R.string.shop_not_auth),
                buttons = arrayListOf(
                    DialogButton(R.drawable.button_back, onClick = close),
                    DialogButton(R.drawable.button_buy, onClick = remember(context, vm, dialog) {
                        { context.findActivity()?.let { vm.shopItemClick(it, dialog.item, false) } }
                    })
                ),
                textAlign = TextAlign.Justify,
                onClose = {
                    vm.hideDialog(true)
                }
            )
        }

        is HomeViewModel.DialogState.MultiplayerChronicsInfo -> {
            // Only the body text comes from string resources here. The title is a fixed literal.
            UiDialog(
                title = "Хроники",
                text = stringResource(R.string.regime_multiplayer_chronics),
                buttons = arrayListOf(DialogButton(R.drawable.button_go, onClick = remember(vm, context) {
                    { vm.playMultiplayerChronics(context) }
                })),
                textAlign = TextAlign.Justify,
                onClose = {
                    vm.hideDialog(true)
                }
            )
        }

        is HomeViewModel.DialogState.MultiplayerOnlineInfo -> {
            UiDialog(
                title = "Бросить вызов",
                text = stringResource(R.string.regime_multiplayer_online),
                buttons = arrayListOf(DialogButton(R.drawable.button_go, onClick = remember(vm, context) {
                    { vm.playMultiplayerOnline(context) }
                })),
                textAlign = TextAlign.Justify,
                onClose = {
                    vm.hideDialog(true)
                }
            )
        }

        is HomeViewModel.DialogState.NewGame -> {
            UiDialog(
                title = "Новая игра",
                onClose = {
                    vm.hideDialog(true)
                }
            ) {
                Column(
                    Modifier.padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // These two entries call the same view model methods as the go buttons in the
                    // Chronics and Online info dialogs.
                    UiButtonPlay(R.drawable.button_play_chronics) { vm.playMultiplayerChronics(context) }
                    UiButtonPlay(R.drawable.button_play_battle) { vm.playMultiplayerOnline(context) }
                }
            }
        }

        is HomeViewModel.DialogState.NewStand -> {
            // UiNewStand gets a callback that opens the Shop dialog, remembered per vm like the
            // NotAuth back button.
            UiNewStand(dialog.standId, remember(vm) { { vm.showDialog(HomeViewModel.DialogState.Shop) } })
        }

        is HomeViewModel.DialogState.Larchick -> {
            UiLarchick(vm)
        }

        is HomeViewModel.DialogState.Stands -> {
            UiStands(vm)
        }

        is HomeViewModel.DialogState.Settings -> {
            UiSettings(vm)
        }

        is HomeViewModel.DialogState.Shop -> {
            UiShop(vm)
        }

        is HomeViewModel.DialogState.CoinsInfo -> {
            UiMoneyInfo(vm, R.drawable.coin, stringResource(R.string.coins_info))
        }

        is HomeViewModel.DialogState.TokensInfo -> {
            UiMoneyInfo(vm, R.drawable.token, stringResource(R.string.token_info))
        }

        // A null state means no dialog is open, so nothing is composed.
        null -> {}
    }
}

@Composable
private fun UiButtonPlay(@DrawableRes image: Int, block: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The 2:5:2 weights centre the image in 5/9 of the row width. For example, a 360dp row
        // gives the image 200dp and each spacer 80dp. With FillWidth, the image scales to that
        // width, and its height follows its aspect ratio.
        Spacer(Modifier.weight(2f))
        UiImageFrame(Modifier.weight(5f), image, contentScale = ContentScale.FillWidth, onClick = block)
        Spacer(Modifier.weight(2f))
    }
}

@Composable
private fun UiMoneyInfo(model: HomeViewModel, @DrawableRes image: Int, text: String) {
    UiDialogTemplate(onClose = remember(model) { { model.hideDialog(true) } }) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The "png" key ties this placeholder to the appendInlineContent call below, so the
            // two strings must match or the icon is not drawn. The 24sp square scales with the
            // user's font size, and fillMaxSize makes the image fill that square.
            val inlineContent = mapOf("png" to InlineTextContent(
                Placeholder(width = 24.sp, height = 24.sp, placeholderVerticalAlign = PlaceholderVerticalAlign.Center)
            ) {
                Image(
                    painter = painterResource(image),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            })
            val annotated = buildAnnotatedString {
                appendInlineContent("png")
                // The text reads as the icon, then one space, then the caption.
                append(" "); append(text)
            }
            Text(
                text = annotated,
                fontSize = 16.sp,
                inlineContent = inlineContent
            )
        }
    }
}
