/*
 * Builds the player profile screen. ProfileScreen gets a ProfileViewModel through a factory made
 * from composition-local services and passes it to ScreenTemplate's content and dialog slots.
 * UiContent collects the model's state flows and lays them out as a scrolling column: a nickname
 * header, then two rounded cards of name/value rows. UiDialogs watches the model's dialog state.
 * The edit button and the dialog's callbacks both go back through showDialog and hideDialog, so
 * whether the dialog is shown lives in the model and not in composable state.
 */
package ru.elvaNex.src.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.auxiliary.UiDialogEditNickname
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.game.UiLine
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

@Composable
fun ProfileScreen(
    paddingValues: PaddingValues
) {
    // Both services come from composition locals, so an ancestor must provide them before this
    // screen is composed.
    val settingsRepository = LocalSettingsRepository.current
    val audioManager = LocalAudioManager.current
    // Keyed on both services, so the factory is rebuilt only when one of them changes. viewModel
    // uses the factory only when no ProfileViewModel exists yet in the current ViewModelStore, so
    // a later factory does not replace an existing model.
    val factory = remember(settingsRepository, audioManager) {
        ProfileViewModelFactory(
            settingsRepo = settingsRepository,
            audioManager = audioManager
        )
    }
    val model: ProfileViewModel = viewModel(factory = factory)

    // Content and dialogs go in separate slots, so the rename dialog is composed apart from the
    // scrolling column.
    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,

        content = {
            UiContent(model = model)
        },

        dialogs = {
            UiDialogs(model = model)
        }
    )
}

@Composable
private fun UiContent(model: ProfileViewModel) {
    // Each flow is collected only while the lifecycle is at least STARTED. Reading it through a
    // delegate makes UiContent recompose whenever any of these values changes.
    val vip by model.vip.collectAsStateWithLifecycle()
    val nickname by model.nickname.collectAsStateWithLifecycle()
    val userId by model.userId.collectAsStateWithLifecycle()

    val reputation by model.reputation.collectAsStateWithLifecycle()
    val coins by model.coins.collectAsStateWithLifecycle()
    val tokens by model.tokens.collectAsStateWithLifecycle()
    val countOpenedLarchick by model.countOpenedLarchick.collectAsStateWithLifecycle()
    val countCarousingRank by model.countCarousingRank.collectAsStateWithLifecycle()
    val openedStands by model.openedStands.collectAsStateWithLifecycle()

    val gamesPlayed by model.gamesPlayed.collectAsStateWithLifecycle()
    val gamesWins by model.gamesWins.collectAsStateWithLifecycle()
    // Draws feed the derived losses below. For 10 played, 6 wins and 2 draws the result is 2. For
    // 5 played, 4 wins and 3 draws the raw -2 becomes 0.
    val gamesDraws by model.gamesDraws.collectAsStateWithLifecycle()
    // Losses are not stored; they are derived and never negative
    val gamesLoss = remember(gamesPlayed, gamesWins, gamesDraws) {
        (gamesPlayed - gamesWins - gamesDraws).coerceAtLeast(0)
    }

    val bestGame by model.bestGame.collectAsStateWithLifecycle()
    val bestWord by model.bestWord.collectAsStateWithLifecycle()

    val usedPivos by model.usedPivos.collectAsStateWithLifecycle()
    val usedMedovuhas by model.usedMedovuhas.collectAsStateWithLifecycle()
    val usedSbitens by model.usedSbitens.collectAsStateWithLifecycle()

    // The scroll state is remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    // Keyed on the model, so the same lambda instance reaches UiItemNickname across
    // recompositions. Opening the rename dialog plays a sound.
    val onClickEdit = remember(model) {
        { model.showDialog(ProfileViewModel.DialogState.Rename, soundEffect = true) }
    }

    // The padding comes before verticalScroll, so the content scrolls inside a fixed 9dp inset and
    // does not move the inset with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(9.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        UiItemNickname(
            vip = vip,
            nickname = nickname,
            userId = userId,
            onClickEdit = onClickEdit
        )

        UiGroup(
            title = "Общая статистика",
            spacing = 4.dp
        ) {
            UiItemDefault(
                name = "Репутация",
                value = reputation.toString()
            )

            UiItemDivider()

            UiItemDefault(
                name = "Монеты",
                value = coins.toString()
            )
            UiItemDefault(
                name = "Жетоны",
                value = tokens.toString()
            )

            UiItemDivider()

            UiItemDefault(
                name = "Ларцов открыто",
                value = countOpenedLarchick.toString()
            )
            UiItemDefault(
                name = "Становился Кутилой",
                value = countCarousingRank.toString()
            )
            // The count shows opened stands over all known stands. With 3 opened and 12 provided
            // it reads "3/12".
            UiItemDefault(
                name = "Подставок собрано",
                value = openedStands.size.toString() + "/" + StandsProvider.stands.size
            )
        }

        UiGroup(
            title = "Игровая статистика",
            spacing = 4.dp
        ) {
            UiItemDefault(
                name = "Партий сыграно",
                value = gamesPlayed.toString()
            )
            UiItemDefault(
                name = "Победы",
                value = gamesWins.toString()
            )
            UiItemDefault(
                name = "Поражения",
                value = gamesLoss.toString()
            )
            UiItemDefault(
                name = "Ничьи",
                value = gamesDraws.toString()
            )

            UiItemDivider()

            UiItemDefault(
                name = "Лучшая игра",
                value = bestGame.toString()
            )
            // bestWord is nullable. UiItemBestWord handles the case where there is no best word
            // yet.
            UiItemBestWord(
                name = "Лучшее слово",
                line = bestWord
            )

            UiItemDivider()

            UiItemDefault(
                name = "Выпито пива",
                value = usedPivos.toString()
            )
            UiItemDefault(
                name = "Выпито медовухи",
                value = usedMedovuhas.toString()
            )
            UiItemDefault(
                name = "Выпито сбитня",
                value = usedSbitens.toString()
            )
        }
    }
}

/**
 * Draws one titled card. A null title leaves out the heading entirely. The caller's rows run in
 * ColumnScope, spaced by the given gap.
 */
@Composable
private fun UiGroup(
    title: String?,
    spacing: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(8.dp)

    Column(
        modifier = Modifier
            .wrapContentHeight()
            .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp)
    ) {
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(start = 12.dp),
                style = MaterialTheme.typography.headlineSmall
            )
        }
        // The background is set before the padding, so the rounded card colour also fills the
        // 12dp/6dp inner padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(LocalAppColors.current.profileCard, shape)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(spacing),
            content = content
        )
    }
}

/**
 * Header row. The nickname and optional VIP badge share the flexible width, the edit button sits
 * at the end, and the user id goes on a second line.
 */
@Composable
private fun UiItemNickname(
    vip: Boolean,
    nickname: String,
    userId: Int,
    onClickEdit: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 6.dp, end = 0.dp, bottom = 6.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge height follows the nickname's text size. headlineLarge's sp size is turned
            // into dp through the current density, which includes the font scale. For example,
            // 32sp at font scale 1 becomes 32dp, times 1.1 gives 35.2dp.
            val iconSize = with(LocalDensity.current) { MaterialTheme.typography.headlineLarge.fontSize.toDp() * 1.1f }
            // weight(1f) gives this inner row all width left after the IconButton, so the edit
            // button stays at the end however long the name is.
            Row(
                modifier = Modifier.weight(1.0f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight with fill=false lets a short name take only its own width, so the badge
                // sits right after it. A long name is capped at the leftover space and ellipsized,
                // so it never pushes the badge out.
                Text(
                    text = nickname,
                    modifier = Modifier.weight(1.0f, false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.headlineLarge
                )

                if (vip) {
                    Image(
                        modifier = Modifier.height(iconSize),
                        painter = painterResource(R.drawable.vip),
                        contentDescription = null,
                        contentScale = ContentScale.FillHeight,
                    )
                }
            }

            IconButton(
                onClick = onClickEdit,
                content = {
                    Icon(Icons.Default.Edit, null)
                }
            )
        }
        // A non-positive id is treated as not yet assigned and shows a dash.
        Text(
            text = if (userId > 0) "id: $userId" else "id: -",
            style = MaterialTheme.typography.titleMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * A top-level value, so every use shares one lambda instance.
 */
internal val editIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Edit, contentDescription = "Edit nickname")
}

/**
 * With no line, shows the value "0" and nothing else. With a line, the value text is empty and the
 * word's line is drawn underneath the label.
 */
@Composable
fun UiItemBestWord(
    name: String,
    line: GameViewModel.Line?
) {
    Column {
        UiItemDefault(
            name = name,
            value = if (line == null) "0" else ""
        )
        if (line != null) {
            // BoxWithConstraints supplies maxWidth, which UiLine needs in order to size itself to
            // the card's inner width.
            BoxWithConstraints(
                modifier = Modifier
                    .padding(vertical = 2.dp)
            ) {
                // This is display only. The line is drawn blocked and button clicks are ignored
                // through a remembered no-op, which keeps the callback's identity stable.
                UiLine(
                    maxWidth = maxWidth,
                    interfaceBlocked = true,
                    line = line,
                    onButtonClick = remember { { _: Int -> } }
                )
            }
        }
    }
}

/**
 * The name has weight 1f, so it takes the free width and pushes the value to the end. No maxLines
 * is set, so a long name wraps instead of overlapping the value.
 */
@Composable
fun UiItemDefault(
    name: String,
    value: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = name,
            modifier = Modifier.weight(1.0f),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
fun UiItemDivider() {
    // A thin full-width rule with 5dp above and below. Used only to separate blocks of rows inside
    // a card.
    HorizontalDivider(
        modifier = Modifier
            .padding(vertical = 5.dp)
            .fillMaxWidth(),
        thickness = 1.dp,
        color = Color(0x33FFFFFF)
    )
}

/**
 * Composes whichever dialog the model's state names. Closing always goes through the model, so the
 * screen never hides a dialog by itself.
 */
@Composable
private fun UiDialogs(model: ProfileViewModel) {
    val dialog by model.dialog.collectAsStateWithLifecycle()

    when (dialog) {
        is ProfileViewModel.DialogState.Rename -> {
            // Finishing and dismissing do the same thing: each hides the dialog with a sound. Both
            // lambdas are keyed on the model to keep their identity stable.
            val onHide = remember(model) {
                { model.hideDialog(soundEffect = true) }
            }
            val onCancel = remember(model) {
                { model.hideDialog(soundEffect = true) }
            }

            UiDialogEditNickname(
                onComplete = onHide,
                onDismiss = onCancel
            )
        }

        // A null state means no dialog is open, so nothing is composed.
        null -> Unit
    }
}
