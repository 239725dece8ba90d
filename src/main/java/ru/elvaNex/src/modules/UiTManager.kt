/*
 * Composables that draw a modal dialog framed by drawable images, and build text and input dialogs
 * on top of it. UiDialogTemplate draws a dimmed full-screen layer, a three-piece stretchable
 * background and an optional close button, and lays the caller's content over that background.
 * UiDialog fills that content slot with a title, texts, custom content and a row of image buttons,
 * each drawn by UiImageFrame. UiDialogEditText builds on UiDialog with a filtered single-line
 * field whose trimmed length enables or disables its one button. UiImageFrame keeps its own
 * pressed flag, and UiDialogEditText keeps its text in saveable state.
 */
package ru.elvaNex.src.modules

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.elvaNex.src.R
import ru.elvaNex.src.ui.theme.LocalAppColors

/**
 * Tapping the dimmed area outside the dialog calls onClose when it is given. Taps on the dialog's
 * background layer are taken by an empty clickable, so they do not reach that outer handler.
 */
@Composable
fun UiDialogTemplate(
    modifier: Modifier = Modifier,
    onClose: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Used with indication = null, so tapping the dimmed area shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val appColors = LocalAppColors.current

    // The 16dp padding comes after clickable and background in the modifier chain. So the dim
    // layer and tap area cover the whole screen, while maxHeight inside is measured after the
    // padding.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClose?.invoke() }
            .background(appColors.colorDialogTransparent)
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The height cap is 70% of the padded height. For example, 800dp of available height gives
        // a 560dp cap. The width cap is fixed at 450dp whatever the screen width.
        val maxHeightDp = maxHeight * 0.7f
        val maxWidthDp = 450.dp

        // === Основное содержимое ===
        Surface(
            color = Color.Transparent,
            contentColor = LocalAppColors.current.base.onSurface
        ) {
            // The background Column uses matchParentSize, so it does not size this Box; the padded
            // content Box below sets the size. The background then stretches to fill it, within
            // the height and width caps.
            Box(
                modifier = Modifier
                    .heightIn(max = maxHeightDp)
                    .widthIn(max = maxWidthDp)
            ) {
                // Основной контент окна: Фон (Column) + Текст (overlay)
                Column(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { /* Блок клика */ }
                ) {
                    // === ВЕРХНЯЯ ЧАСТЬ ===
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // Фон
                        Image(
                            painter = painterResource(R.drawable.dialog_top),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.FillWidth
                        )

                        // Кнопка закрытия — положена поверх фона
                        if (onClose != null) {
                            // The overlay matches the size of the top image so that TopEnd puts
                            // the close button at that image's corner rather than the dialog's.
                            Box(
                                modifier = Modifier.matchParentSize() // Слой поверх фона для правильного `align`
                            ) {
                                // The close image fills the height of the top image and calls the
                                // non-null onClose. It has no ripple.
                                Image(
                                    painter = painterResource(R.drawable.dialog_close),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .align(Alignment.TopEnd) // ← Ключ: align работает, если Box занимает весь фон
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null
                                        ) { onClose() },
                                    contentScale = ContentScale.FillHeight
                                )
                            }
                        }
                    }

                    // === СЕРЕДИНА (РАСТЯГИВАЕТСЯ) ===
                    Image(
                        painter = painterResource(R.drawable.dialog_mid),
                        contentDescription = null,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentScale = ContentScale.FillBounds
                    )

                    // The bottom piece keeps its aspect ratio through FillWidth. The middle piece,
                    // weighted 1f, takes whatever height the top and bottom pieces leave and
                    // stretches with FillBounds.
                    Image(
                        painter = painterResource(R.drawable.dialog_bottom),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                }

                // === ТЕКСТОВЫЙ КОНТЕНТ (поверх фона, с padding от границ фона) ===
                Box(modifier = Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, top = 28.dp, bottom = 22.dp)) {
                    // The insets of 22dp on the sides and bottom and 28dp on top keep the content
                    // inside the drawn frame of the background images.
                    content()
                }
            }
        }
    }
}

/**
 * Each of title, bigText and text is drawn only when non-null, in that order, followed by the
 * custom content and then the buttons. The title is always bold and centred. bigText and text
 * follow their own alignment parameters.
 */
@Composable
fun UiDialog(
    modifier: Modifier = Modifier,
    title: String? = null,
    bigText: String? = null,
    text: String? = null,
    bigTextAlign: TextAlign = TextAlign.Start,
    textAlign: TextAlign = TextAlign.Start,
    onClose: (() -> Unit)? = null,
    buttons: List<DialogButton> = emptyList(),
    buttonsAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    content: @Composable (() -> Unit)? = null
) {
    // onClose is passed through, so the close button and the outside-tap dismissal both appear
    // only when it is non-null.
    UiDialogTemplate(
        modifier = modifier,
        onClose = onClose
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // === ЗАГОЛОВОК ===
            if (title != null) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                // The divider image under the title scales to the full width of the content.
                Image(
                    painter = painterResource(R.drawable.dialog_line),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                // The zero-height spacer adds one more 8dp gap from spacedBy below the divider,
                // before whatever comes next.
                Spacer(modifier = Modifier.height(0.dp))
            }

            // === ТЕКСТ С БОЛЬШЕЙ ФОРМОЙ ===
            if (bigText != null) {
                Text(
                    text = bigText,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = bigTextAlign
                )
            }

            // === ПРОСТОЙ ТЕКСТ ===
            if (text != null) {
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = textAlign
                )
            }

            // === ПОЛЬЗОВАТЕЛЬСКИЙ КОНТЕНТ ===
            content?.invoke()

            // === КНОПКИ ===
            if (buttons.isNotEmpty()) {
                // With the Column's 8dp gaps on both sides of it, this spacer leaves 20dp between
                // the last content and the button row.
                Spacer(modifier = Modifier.height(4.dp)) // Отступ между текстом и кнопками

                // Получаем ширину окна через BoxWithConstraints
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    // This is the width of the content area inside the dialog's padding, not the
                    // screen width.
                    val maxWidth = this.maxWidth
                    val spacing = 6.dp
                    // The width is the smaller of an equal share minus spacing and a fixed
                    // fraction. For a 300dp width and two buttons, the share is 150 - 6 = 144dp
                    // and the fraction is 300 / 2.6 ≈ 115.4dp, so each button is about 115.4dp.
                    // With one button, the fraction still caps it at about 115.4dp.
                    val buttonWidth = minOf(
                        (maxWidth / buttons.size) - (spacing * (buttons.size - 1)),
                        maxWidth / 2.6f
                    )

                    // === СТРОКА С КНОПКАМИ ===
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spacing, buttonsAlignment),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each button sits in an equally weighted cell of the row and is centred
                        // in it. It is then given the computed width.
                        buttons.forEach { button ->
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                // A disabled button is drawn at reduced alpha. Its tap handling is
                                // passed to UiImageFrame together with the enabled flag.
                                UiImageFrame(
                                    modifier = Modifier.width(buttonWidth),
                                    image = button.image,
                                    contentScale = ContentScale.FillWidth,
                                    enabled = button.enabled,
                                    onClick = { button.onClick() }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The dialog shows title as bigText and has one done button. The button passes the trimmed text to
 * onClick and is enabled only while the trimmed length is within minLen..maxLen. The keyboard's
 * Done action only clears focus and does not call onClick.
 */
@Composable
fun UiDialogEditText(
    paddingValues: PaddingValues = PaddingValues.Zero,
    title: String? = null,
    allowedChars: Set<Char>? = null,
    curValue: String? = null,
    minLen: Int = 0,
    maxLen: Int = 99999,
    onClose: () -> Unit,
    onClick: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }

    // The state is keyed on curValue, so a new curValue replaces whatever text was typed.
    // TextFieldValue.Saver keeps the text and selection across recreation.
    val editTextValue = rememberSaveable(curValue, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(
            TextFieldValue(
                text = curValue ?: "",
            )
        )
    }

    val currentText = editTextValue.value.text

    // Validity uses the trimmed text. An empty field with minLen 0 is therefore valid, and a field
    // of only spaces counts as length 0.
    val isValid = currentText.trim().length in minLen..maxLen

    // Re-runs whenever curValue changes and on recreation. It puts the caret at the end of the
    // text the field holds (restored edits included) and focuses the field once the
    // focusRequester modifier is attached after composition.
    LaunchedEffect(curValue) {
        val value = editTextValue.value.text
        editTextValue.value = TextFieldValue(
            text = value,
            selection = TextRange(value.length)
        )
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    // The caller's insets are marked consumed first, so the IME padding adds only what they do not
    // already cover. This keeps the dialog above the keyboard without double padding.
    UiDialog(
        modifier = Modifier
            .consumeWindowInsets(paddingValues)
            .windowInsetsPadding(WindowInsets.ime),
        title = null,
        bigText = title,
        onClose = onClose,
        buttons = arrayListOf(
            DialogButton(
                image = R.drawable.button_done,
                enabled = isValid,
                onClick = { onClick(currentText.trim()) },
            )
        ),
        buttonsAlignment = Alignment.End
    ) {
        // Each edit drops characters outside allowedChars, cuts the text to maxLen, and keeps the
        // caret after the same kept character. For example, with digits only and maxLen 3, typing
        // "1a23" with the caret after '2' gives the text "123". The filtered prefix is "12", so
        // the caret lands at 2.
        OutlinedTextField(
            value = editTextValue.value,
            onValueChange = { newValue ->
                // 1. Фильтруем текст от запрещенных символов (даже для вставки из буфера)
                var filteredText = newValue.text.filter { char ->
                    allowedChars == null || char in allowedChars
                }

                // 2. Обрезаем, если превышен maxLen
                if (filteredText.length > maxLen) {
                    // Because this cut applies to the raw text, spaces count toward maxLen here
                    // even though validity uses the trimmed length.
                    filteredText = filteredText.take(maxLen)
                }

                // 3. Корректируем позицию курсора.
                // Мы должны сместить курсор в пределах допустимого диапазона
                val adjustedCursor = newValue.selection.end


                // Убеждаемся, что курсор не выходит за границы нового текста
                val safeCursor = adjustedCursor.coerceIn(0, newValue.text.length)
                val preCursorText = newValue.text.take(safeCursor)
                    .filter { char -> allowedChars == null || char in allowedChars }
                    .take(maxLen)

                val finalCursor = preCursorText.length.coerceIn(0, filteredText.length)

                // Создаем новый TextFieldValue с очищенным текстом и правильным курсором
                editTextValue.value = newValue.copy(
                    text = filteredText,
                    selection = TextRange(finalCursor)
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            isError = currentText.trim().isNotEmpty() && currentText.trim().length < minLen,
            supportingText = {
                Text(
                    text = when {
                        // The hint shows the allowed range when the field is empty, the minimum
                        // while it is too short, and otherwise count/max. For example, "abcd" with
                        // maxLen 20 shows 4/20. The error colour appears only in the too-short
                        // case.
                        currentText.trim().isEmpty() -> "$minLen-$maxLen символов"
                        currentText.trim().length < minLen -> "Минимум ${minLen} символа"
                        else -> "${currentText.trim().length}/$maxLen"
                    }
                )
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true
        )
    }
}

/**
 * The image is drawn under optional content, and the whole frame scales down while pressed. It
 * fades to 0.7 alpha when disabled. Press and tap handling is delegated to onPress, which receives
 * enabled, onClick and the pressed flag.
 */
@Composable
fun UiImageFrame(
    modifier: Modifier = Modifier,
    image: Int,
    shape: RoundedCornerShape = RoundedCornerShape(0.dp),
    borderColor: Color? = null,
    contentScale: ContentScale = ContentScale.FillBounds,
    contentColor: Color = LocalAppColors.current.base.onBackground,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null
) {

    // The pressed flag is kept per frame and is the only input to the scale animation.
    val isPressed = remember { mutableStateOf(false) }
    // The scale moves between 1 and 0.95 over 100ms whenever the pressed flag changes.
    val scaleAnimation by animateFloatAsState(
        targetValue = if (isPressed.value) 0.95f else 1f,
        animationSpec = tween(100)
    )

    // graphicsLayer scales the drawing only, so the frame's layout size stays the same while it
    // shrinks on press. The border is drawn after the clip with the same shape, and only when
    // borderColor is given.
    Box(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.7f)
            .graphicsLayer {
                scaleX = scaleAnimation
                scaleY = scaleAnimation
            }
            .clip(shape)
            .pointerInput(enabled, onClick) {
                // Keying on enabled and onClick restarts the gesture detector when either changes,
                // so it never uses an old flag or callback.
                detectTapGestures(
                    onPress = { onPress(enabled, onClick, isPressed, it) }
                )
            }
            .then(if (borderColor != null) Modifier.border(1.dp, borderColor, shape) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // Фон изображения
        Box(modifier = if (content != null) Modifier.matchParentSize() else Modifier) {
            // With content present, the image fills a box that matches the frame, so the content
            // decides the size. Without content, the image's full-width draw decides the frame's
            // height.
            Image(
                painter = painterResource(id = image),
                contentDescription = null,
                modifier = (if (content != null) Modifier.fillMaxSize() else Modifier.fillMaxWidth()),
                contentScale = contentScale
            )
        }
        // Контент поверх изображения
        Surface(
            color = Color.Transparent,
            contentColor = contentColor
        ) {
            // The transparent Surface only gives contentColor to the content. It adds no
            // background over the image.
            content?.invoke()
        }
    }
}
