/*
 * Renders the game screen's modal dialogs from the view model's current dialog state. UiGameDialog
 * collects the model's dialog and regim flows with lifecycle awareness and maps each DialogState
 * subtype to one dialog; a null state draws nothing. Button handlers either call back into the
 * model (hideDialog, showDialog, onExit, selectedLetter, start, newStand) or finish the hosting
 * activity, so the dialog on screen changes when the model emits a new state. Private helpers
 * build the tutorial pages, the letter-picker grid, plain info dialogs with an optional exit
 * button and the end-of-game summary, which depends on game mode and end reason.
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.abs
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.findActivity
import ru.elvaNex.src.screens.home.UiNewStand
import ru.elvaNex.src.ui.theme.LocalAppColors

@Composable
fun UiGameDialog(model: GameViewModel) {
    val context = LocalContext.current
    // Both states recompose this composable on change, so the Exit dialog's title, text and second
    // button follow the current regim even while the dialog is open.
    val dialog = model.dialog.collectAsStateWithLifecycle()
    val regim = model.regim.collectAsStateWithLifecycle()

    // Binding the value to state lets each branch read its own smart-cast fields such as message,
    // data, step or standId.
    when (val state = dialog.value) {
        is GameViewModel.DialogState.Loading -> UiDialogInfo(state.message) {
            // The model is told to stop creating the game before the activity is finished; if
            // findActivity() returns null only the model call takes effect.
            model.stopGameCreating()
            context.findActivity()?.finish()
        }
        // No dialog state means no dialog at all, not an empty one.
        null -> {}
        is GameViewModel.DialogState.MoodInfo -> UiDialog(onClose = { model.hideDialog(true) }, title = state.title, text = state.description)
        is GameViewModel.DialogState.Exit ->
            UiDialog(
                onClose = { model.hideDialog(true) },
                title = if(regim.value == GameViewModel.GameRegim.Tutorial) "Хотите завершить обучение?" else "Хотите покинуть игру?",
                text = if(regim.value == GameViewModel.GameRegim.Tutorial) "Вы не получите награду!" else "Будет засчитано поражение.",
                textAlign = TextAlign.Center,
                buttons = arrayListOf(
                    DialogButton(image = R.drawable.button_cancel) { model.hideDialog(true) },
                    DialogButton(image = if(regim.value == GameViewModel.GameRegim.Tutorial) R.drawable.button_finish else R.drawable.button_leave) { model.onExit() },
                )
            )
        is GameViewModel.DialogState.Canceling -> UiDialogInfo("Отключение")
        is GameViewModel.DialogState.Error -> UiDialogInfo("Ошибка подключения") { context.findActivity()?.finish() }
        is GameViewModel.DialogState.EndGame -> DialogEndGame(model, state.data)
        is GameViewModel.DialogState.NeedAppUpdate -> UiDialogInfo("Необходимо обновить приложение") { context.findActivity()?.finish() }
        is GameViewModel.DialogState.NotChronics -> UiDialogInfo(text = "Новых записей нет. Хотите создать свою? Сыграйте онлайн в режиме «Бросить вызов» и ваша партия пополнит хроники.", textAlign = TextAlign.Justify) {
            context.findActivity()?.finish()
        }
        is GameViewModel.DialogState.Order -> UiOrderDialog(model)
        is GameViewModel.DialogState.SelectLetter ->
            UiDialogSelectLetter {
                // The chosen letter is passed to the model first, then the picker is dismissed.
                model.selectedLetter(it)
                model.hideDialog(true)
            }
        is GameViewModel.DialogState.Tutorial ->
            UiTutorial(model, state.step)
        is GameViewModel.DialogState.NewStand -> UiNewStand(stand = state.standId, onClose = {
            model.hideDialog(true)
            context.findActivity()?.finish()
        })
    }
}

@Composable
private fun UiTutorial(model: GameViewModel, step: Int) {
    // Index 0 has no image, so step 0 shows text only; the three lists share indices by step
    // number.
    val res = arrayListOf(
        null,
        R.drawable.tutorial_1,
        R.drawable.tutorial_2,
        R.drawable.tutorial_3,
        R.drawable.tutorial_4,
        R.drawable.tutorial_5,
    )

    val text = arrayListOf(
        R.string.tutorial_0,
        R.string.tutorial_1,
        R.string.tutorial_2,
        R.string.tutorial_3,
        R.string.tutorial_4,
        R.string.tutorial_5,
    )

    // Divisor for the image width per step; null at index 0 matches the missing image there.
    val resScale = arrayListOf(
        null,
        1.0f,
        1.0f,
        1.3f,
        2.0f,
        4.0f,
    )

    UiDialog(
        onClose = { if(step == 0) model.showDialog(GameViewModel.DialogState.Tutorial(step = 1), true) else model.hideDialog(true) }
    ) {
        BoxWithConstraints {
            // Example: at step 4 with a maxWidth of 300dp the image is 300 / 2.0 = 150dp wide; a
            // step with no scale entry, such as one beyond 5, falls back to 1.0 and full width.
            val imageWidth = maxWidth / (resScale.getOrNull(step)?:1.0f)

            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // getOrNull keeps steps outside 0..5 from throwing; they simply show no image, and
                // no text either.
                res.getOrNull(step)?.let {
                    Image(
                        painter = painterResource(it),
                        contentDescription = "null",
                        modifier = Modifier
                            .width(imageWidth)
                            .clip(RoundedCornerShape(6.dp))
                            .border(1.dp, Color.Black, RoundedCornerShape(6.dp)),
                        contentScale = ContentScale.FillWidth
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                text.getOrNull(step)?.let {
                    Text(text = stringResource(it), textAlign = TextAlign.Justify, style = MaterialTheme.typography.bodyLarge)
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

@Composable
private fun UiDialogSelectLetter(onSelect: (Char) -> Unit) {
    UiDialog(title = "Выберите букву") {
        // Three keyboard-style rows; the third has 10 letters, one fewer than the 11 columns laid
        // out per row.
        val list = arrayListOf(
            arrayListOf('й', 'ц', 'у', 'к', 'е', 'н', 'г', 'ш', 'щ', 'з', 'х'),
            arrayListOf('ф', 'ы', 'в', 'а', 'п', 'р', 'о', 'л', 'д', 'ж', 'э'),
            arrayListOf('я', 'ч', 'с', 'м', 'и', 'т', 'ь', 'б', 'ю', 'ъ'),
        )

        val row = 11
        val space = 1.dp

        Surface(
            color = Color.Transparent,
            contentColor = LocalAppColors.current.base.onBackground
        ) {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // Cell size so that a full row of letters with gaps fits the width
                val maxW = (maxWidth - (space * (row - 1))) / row
                val shape = RoundedCornerShape(4.dp)

                LazyColumn(verticalArrangement = Arrangement.spacedBy(space)) {
                    itemsIndexed(list) { _, r ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(space)) {
                            // Every row draws all 11 cells so the columns line up; a cell past the
                            // end of a shorter row stays an empty box of the same size.
                            repeat(row) { s ->
                                Box(
                                    modifier = Modifier
                                        .size(maxW)
                                        .then(
                                            r.getOrNull(s)?.let { letter ->
                                                Modifier
                                                    .clip(shape)
                                                    .clickable { onSelect(letter) }
                                                    .border(1.dp, LocalContentColor.current, shape)
                                                    .semantics { contentDescription = "Буква $letter" }
                                            } ?: Modifier
                                        ), contentAlignment = Alignment.Center
                                ) {
                                    // Looked up again here because the modifier's lookup is scoped
                                    // to its own lambda.
                                    r.getOrNull(s)?.let { letter ->
                                        Text(text = letter.toString(), style = MaterialTheme.typography.headlineSmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Example: with onClickExit null, as for the Canceling state, the button list is empty and the
 * dialog only shows the text; otherwise it gets one exit button running the given callback.
 */
@Composable
private fun UiDialogInfo(text: String, textAlign: TextAlign = TextAlign.Center, onClickExit: (() -> Unit)? = null) =
    UiDialog(text = text, textAlign = textAlign, buttons = onClickExit?.let { arrayListOf(DialogButton(image = R.drawable.button_exit, onClick = it)) } ?: arrayListOf())

@Composable
private fun DialogEndGame(model: GameViewModel, data: GameViewModel.EndGameData) {
    val context = LocalContext.current
    // The dialog layout is chosen by data.regim, not by the screen's regim flow.
    when(data.regim) {
        // Single player shows only a title and an exit button, with no score or rating text.
        GameViewModel.GameRegim.Singleplayer -> UiDialog(buttons = arrayListOf(DialogButton(image = R.drawable.button_exit, onClick = { context.findActivity()?.finish() })), title = "Игра окончена!")
        GameViewModel.GameRegim.MultiplayerOnline, GameViewModel.GameRegim.MultiplayerChronics -> UiDialog(
            title = when(data.type) {
                // Only a normal game end compares score1 with score2: equal gives a draw title, a
                // larger score1 a victory title and a smaller one a defeat title.
                GameViewModel.EndGameTypes.EndGame -> if(data.score1 == data.score2) "Ничья :|" else if(data.score1 > data.score2) "Победа! :)" else "Поражение! :("
                // The opponent leaving or timing out always counts as a win here, whatever the
                // scores.
                GameViewModel.EndGameTypes.OpponentLeft -> "Победа! :)"
                GameViewModel.EndGameTypes.OpponentTimeout -> "Победа! :)"
                GameViewModel.EndGameTypes.Timeout -> "Поражение! :("
            },
            text = with(StringBuilder()) {
                // The sign is taken apart from the magnitude so the text always carries an
                // explicit sign: ratingUp 0 shows "+0", and ratingUp -5 gives "-" followed by
                // abs(-5), so the line reads "Репутация: -5".
                val plus = if(data.ratingUp >= 0) "+" else "-"
                when(data.type) {
                    // A normal end adds no reason line, so the text starts with the rating line.
                    GameViewModel.EndGameTypes.EndGame -> {}
                    GameViewModel.EndGameTypes.OpponentLeft -> append("Оппонент отключился\n")
                    GameViewModel.EndGameTypes.OpponentTimeout -> append("Время оппонента вышло\n")
                    GameViewModel.EndGameTypes.Timeout -> append("Время вышло\n")
                }
                append("Репутация: $plus${abs(data.ratingUp)}")
                // The carousing line is added only when carousingUp is non-null, always with a
                // plus sign.
                data.carousingUp?.let {
                    append("\nКутёж: +$it")
                }
                // The builder's result is the value of the with block and becomes the dialog text.
                toString()
            },
            textAlign = TextAlign.Center,
            buttons = arrayListOf(DialogButton(image = R.drawable.button_exit, onClick = { context.findActivity()?.finish() }), DialogButton(image = R.drawable.button_play, onClick = { model.start() }))
        )
        GameViewModel.GameRegim.Tutorial -> UiDialog(
            title = "Обучение пройдено!",
            text = "Награда твоя!",
            buttons = arrayListOf(DialogButton(image = R.drawable.button_get, onClick = { model.newStand() })),
            textAlign = TextAlign.Center
        )
    }
}
