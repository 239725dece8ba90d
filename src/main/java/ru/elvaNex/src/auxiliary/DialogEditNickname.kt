/*
 * Shows a dialog for editing the nickname. The view model is built through the factory from the
 * settings repository and online provider in the composition locals. The dialog shows the view
 * model's current nickname and sends submitted text to onNickEdited. Two event flows from the view
 * model drive side effects: one shows toasts and the other calls onComplete.
 */
package ru.elvaNex.src.auxiliary

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.elvaNex.src.modules.UiDialogEditText
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

@Composable
fun UiDialogEditNickname(
    vm: DialogEditNicknameViewModel = viewModel(
        factory = DialogEditNicknameViewModelFactory(
            LocalSettingsRepository.current,
            LocalOnlineProvider.current
        )
    ),
    onComplete: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current


    val nickname = vm.nickname.collectAsStateWithLifecycle()


    // The Unit key starts these collectors only once per entry into composition. Each collector
    // needs its own launch because collectLatest suspends for as long as its flow runs, so a
    // second collector in the same block would never start.
    LaunchedEffect(Unit) {
        launch {
            vm.uiEventToast.collectLatest {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }

        launch {
            vm.uiEventComplete.collectLatest {
                onComplete()
            }
        }
    }


    // Space is not in this set, so only Cyrillic and Latin letters, digits and the listed symbols
    // are accepted.
    val allowedChars =
        ("йцукенгшщзхъфывапролджэячсмитьбюёЙЦУКЕНГШЩЗХЪФЫВАПРО" +
                "ЛДЖЭЯЧСМИТЬБЮЁQWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm" +
                "1234567890-_=@#№^(){}[]").toSet()


    UiDialogEditText(
        title = "Введите ваше имя",
        allowedChars = allowedChars,
        curValue = nickname.value,
        minLen = 3,
        maxLen = 20,
        onClose = onDismiss,
        onClick = vm::onNickEdited
    )
}
