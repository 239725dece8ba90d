/*
 * Two dialog screens for stands. UiStands reads the opened stands, the selected stand and the info
 * flag from HomeViewModel as lifecycle-aware state. It shows the selected stand's image, title and
 * description above a five-column grid of opened stands, and tapping a grid cell makes that stand
 * the selection. UiNewStand plays a reveal: a card spins once around its vertical axis, swaps from
 * a placeholder to the stand's image late in the turn, and only when the spin ends fades in the
 * text and the take button.
 */
package ru.elvaNex.src.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.ui.theme.LocalAudioManager

@Composable
fun UiStands(vm: HomeViewModel) {
    // The audio manager comes from a composition local and plays the dialog-close and click sounds
    // below.
    val manager = LocalAudioManager.current

    val openedStands by vm.openedStands.collectAsStateWithLifecycle()
    val selectedStand by vm.stand.collectAsStateWithLifecycle()
    val standsInfo by vm.standsInfo.collectAsStateWithLifecycle()

    var showDialog by remember { mutableStateOf(false) }

    // The effect restarts each time standsInfo changes. When it turns true, the hint appears 500
    // ms later. When it turns false, the hint hides at once. A change during the delay cancels the
    // pending coroutine, so a stale true is never applied.
    LaunchedEffect(standsInfo) {
        if (standsInfo)
            delay(500)
        showDialog = standsInfo
    }

    Box(modifier = Modifier.fillMaxSize()) {
        UiDialog(
            title = "Подставки",
            onClose = {
                manager.playEffect(AudioTManager.SOUND_ID_DIALOG_CLOSE)
                vm.hideDialog()
            }
        ) {
            // The constraints give maxWidth, which sizes every grid cell and the preview image.
            BoxWithConstraints(
                Modifier
                    .fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    val padding = 4.dp
                    // сетка коллекции: колонки 5, строки 4
                    val itemMax = (this@BoxWithConstraints.maxWidth - padding * (5 - 1)) / 5
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The preview is 1.35 cells wide, so 56.8dp becomes about 76.7dp.
                        val imageSize = itemMax * 1.35f
                        Image(
                            painter = painterResource(StandsProvider.getStand(selectedStand).image),
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize),
                            contentScale = ContentScale.FillWidth
                        )
                        Column(
                            verticalArrangement = Arrangement.spacedBy(padding)
                        ) {
                            // The title is 2sp larger than the theme's titleMedium size. It is
                            // built from the raw sp value.
                            Text(
                                text = StandsProvider.getStand(selectedStand).title,
                                style = MaterialTheme.typography.titleMedium
                                    .copy(fontSize = (MaterialTheme.typography.titleMedium.fontSize.value + 2).sp)
                            )
                            // The theme's fixed line height is dropped here, so a long description
                            // uses the font's own spacing.
                            Text(
                                text = StandsProvider.getStand(selectedStand).description,
                                style = MaterialTheme.typography.bodyLarge
                                    .copy(lineHeight = TextUnit.Unspecified)
                            )
                        }
                    }
                    Column {
                        // The header shows opened stands against all stands the provider knows.
                        Text(
                            text = "Коллекция (${openedStands.size}/${StandsProvider.stands.size}): ",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )

                        val standSelectInteraction = remember { MutableInteractionSource() }
                        // The height is capped at four rows plus three gaps, for example 56.8 * 4
                        // + 12 = 239.2dp. Further rows scroll. The empty clickable with no
                        // indication takes taps on the grid's blank space and does nothing with
                        // them.
                        LazyVerticalGrid(
                            columns  = GridCells.Fixed(5),
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 0.dp, max = itemMax * 4 + (padding * (4 - 1)))
                                .clickable(interactionSource = standSelectInteraction, indication = null) { },
                            verticalArrangement   = Arrangement.spacedBy(padding),
                            horizontalArrangement = Arrangement.spacedBy(padding)
                        ) {
                            // Items are keyed by stand id, so ids in openedStands must be unique.
                            // Lazy grids reject duplicate keys.
                            items(openedStands, key = { it.id }) { stand ->
                                val standInteraction = remember { MutableInteractionSource() }

                                Image(
                                    painter = painterResource(StandsProvider.getStand(stand.id).image),
                                    contentDescription = "Coin",
                                    modifier = Modifier
                                        .size(itemMax)
                                        .clickable(
                                            interactionSource = standInteraction,
                                            indication = null
                                        ) {
                                            // The click sound plays before the selection changes.
                                            // The new stand value then recomposes the preview at
                                            // the top.
                                            manager.playEffect(AudioTManager.SOUND_ID_CLICK)
                                            vm.setStand(stand.id)
                                        },
                                    contentScale = ContentScale.FillWidth
                                )
                            }
                        }
                    }
                }
            }
        }

        // This is drawn after the main dialog inside the same Box, so it lies on top. Closing only
        // notifies the view model. The hint goes away when standsInfo becomes false and the effect
        // above clears showDialog.
        if (showDialog)
            UiDialog(
                text = stringResource(R.string.stands_info),
                textAlign = TextAlign.Justify,
                onClose = { vm.standsInfoShowed() }
            )
    }
}

/**
 * Shows the reveal for the stand with the given id. onClose is wired only to the take button,
 * which exists once the spin has finished.
 */
@Composable
fun UiNewStand(stand: Int, onClose: () -> Unit) {
    // The flag flips once after the first composition and drives the 0 to 360 degree spin.
    var startAnimation by remember { mutableStateOf(false) }
    // The flag is set by the spin's finishedListener. It gates the title, the button and both text
    // animations.
    var showText by remember { mutableStateOf(false) }

    // Text opacity goes from 0 to 1 over 400 ms once showText is true.
    val colorTextAlpha by animateFloatAsState(
        targetValue = if (showText) 1f else 0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
        label = "textAlpha"
    )
    // The text grows from half size to full size on a soft, low-bounce spring at the same moment.
    val scale by animateFloatAsState(
        targetValue = if (!showText) 0.5f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow),
        label = "textScale"
    )

    // The spin lasts 2800 ms. finishedListener fires when it settles at 360 and starts the text
    // phase.
    val rotation by animateFloatAsState(
        targetValue = if (startAnimation) 360f else 0f,
        animationSpec = tween(durationMillis = 2800, easing = FastOutSlowInEasing),
        finishedListener = { showText = true },
        label = "rotationY"
    )

    // This is re-evaluated on every rotation frame. Up to 270 degrees the placeholder shows, and
    // past it the stand image shows. For example, 200 degrees shows the placeholder and 300
    // degrees shows the stand. At 270 the card is edge-on, so the swap is hard to see.
    val shownImage = remember(rotation) {
        if (rotation in 0f .. 270f)
            R.drawable.avatar_unknown
        else
            StandsProvider.getStand(stand).image
    }

    // Setting the flag after the first frame makes the rotation animate from 0 instead of starting
    // already at 360.
    LaunchedEffect(Unit) { startAnimation = true }

    // Until the spin ends, the dialog has no title and an empty button list.
    UiDialog(
        title = if (showText) "Новая подставка!" else null,
        buttons = if (showText) arrayListOf(DialogButton(R.drawable.button_take, onClick = onClose)) else arrayListOf(),
    ){
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        this.rotationY = rotation
                        // The camera is moved back in proportion to screen density, which softens
                        // perspective distortion during the 3D turn.
                        cameraDistance = 8f * density
                    }
            ) {
                // The 1 : 2 : 1 weights keep the image centred at half the row's width.
                Spacer(Modifier.weight(1f))
                Image(
                    painter = painterResource(shownImage),
                    contentDescription = null,
                    modifier = Modifier.weight(2f),
                    contentScale = ContentScale.FillWidth
                )
                Spacer(Modifier.weight(1f))
            }

            // The column enters while alpha is still 0, so it fades and scales in rather than
            // popping.
            if (showText || colorTextAlpha > 0f) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer {
                            alpha = colorTextAlpha
                            scaleX = scale
                            scaleY = scale
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = StandsProvider.getStand(stand).title,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        text = StandsProvider.getStand(stand).description,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
