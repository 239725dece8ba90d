/*
 * Shows a reward-chest dialog with a horizontal reel of reward cells. A button spins the reel with
 * an animated scroll, and the cell it stops on becomes the prize. UiLarchick keeps the spin state
 * (spinner, winner, reward) in remembered values. The dialog button first starts a spin and, once
 * a reward is set, hands it to the view model and closes the dialog. The reel layout writes the
 * measured cell width back through a side effect, so the spin can turn a count of cells into
 * pixels, and UiItem draws one cell, enlarging it when it is centered or has won.
 */
package ru.elvaNex.src.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlin.math.abs
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.LarchickProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.auxiliary.UiInventoryCell
import ru.elvaNex.src.modules.AudioTManager
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.ui.theme.LocalAudioManager

/**
 * availableLarchick decides whether a spin can start and whether the button is shown, while
 * userChecked selects the load-failure text.
 */
@Composable
internal fun UiLarchick(vm: HomeViewModel) {
    val context = LocalContext.current
    val audioManager = LocalAudioManager.current

    val available by vm.availableLarchick.collectAsStateWithLifecycle()
    val checked by vm.userChecked.collectAsStateWithLifecycle()

    val scope = rememberCoroutineScope()
    val state  = rememberLazyListState(LarchickProvider.randomStartIndex())

    val density = LocalDensity.current
    val haptic  = LocalHapticFeedback.current

    // Holds the cell width measured by BoxWithConstraints below; it stays 0.dp until the first
    // layout pass, and the spin distance multiplies it.
    val itemWidth = remember { mutableStateOf(0.dp) }
    val gap = 4.dp

    // reward is non-null from the end of a spin until it is claimed or dismissed, spinner is true
    // for the whole spin coroutine, and winner is the index the reel landed on.
    val reward  = remember { mutableStateOf<RewardsProvider.Reward?>(null) }
    val spinner = remember { mutableStateOf(false) }
    val winner  = remember { mutableStateOf<Int?>(null) }

    // Index of the visible item closest to the viewport center
    val mid by remember {
        // Re-evaluated on every scroll frame, but readers are only notified when the chosen index
        // changes, so highlights and the rolling sound react once per passing cell.
        derivedStateOf {
            val layout = state.layoutInfo
            val items  = layout.visibleItemsInfo
            if (items.isEmpty()) return@derivedStateOf null

            // Distances are measured from each cell's middle to the viewport midpoint; on a tie
            // minByOrNull keeps the first visible cell.
            val center = (layout.viewportStartOffset + layout.viewportEndOffset) / 2
            items.minByOrNull { item -> abs((item.offset + item.size / 2) - center) }
                ?.index
        }
    }

    LaunchedEffect(state) {
        // drop(1) skips the value from the first layout, so opening the dialog is silent;
        // afterwards each change of the centered cell plays the rolling sound.
        snapshotFlow { mid }
            .distinctUntilChanged()
            .drop(1)
            .collect { audioManager.playEffect(AudioTManager.SOUND_ID_LARCHICK_ROLLING) }
    }

    // Keyed on winner.value, so the effect restarts on each change; the filter passes only a
    // landed index, so the null written at spin start triggers no vibration.
    LaunchedEffect(winner.value) {
        snapshotFlow { winner.value }
            .distinctUntilChanged()
            .filter { it != null }
            .collect {
                audioManager.vibrateTick(context)
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
    }

    // One button both spins and claims, depending on reward, and it is disabled while spinner is
    // true.
    val button = DialogButton(
        image = if (reward.value != null) R.drawable.button_take else R.drawable.button_open,
        enabled = !spinner.value
    ) {
        // Claim branch: the reward goes to the view model before the dialog is hidden, then the
        // local copy is cleared.
        if (reward.value != null) {
            vm.larchickAwarding(reward.value!!)
            vm.hideDialog()
            reward.value = null
        } else {
            // With reward null and no spin running, the button is shown only when available is
            // true, so this check mirrors the buttons condition below.
            if (!spinner.value && available) {
                audioManager.playEffect(AudioTManager.SOUND_ID_CLICK)
                // Set before the launch, so a second press before the spin starts is ignored.
                // While it is true, the button is disabled and dismiss is ignored.
                spinner.value = true
                scope.launch {
                    // Bring a far-scrolled position back near the start before spinning
                    if (state.firstVisibleItemIndex > LarchickProvider.rewardsOnce.size)
                        // Keeps the same remainder modulo rewardsOnce.size, e.g. with 10 entries
                        // index 57 becomes 10 + 7 = 17, leaving room ahead for the next spin.
                        state.scrollToItem(LarchickProvider.rewardsOnce.size + state.firstVisibleItemIndex % LarchickProvider.rewardsOnce.size)

                    // The range is inclusive, so with 10 entries target is 20 to 30 cells; rewards
                    // must hold at least idx + 1 entries for the lookup after the spin.
                    val target = (0..LarchickProvider.rewardsOnce.size).random() + 20
                    val idx = state.firstVisibleItemIndex + target

                    // larchickRolling is called before the scroll and larchickOpened after
                    // landing, so the view model sees start and end in that order; clearing winner
                    // removes the previous highlight.
                    vm.larchickRolling()
                    winner.value = null

                    with(density) {
                        // One cell pitch is its width plus one gap, e.g. 25 cells at 80.dp + 4.dp
                        // and density 2.75 give 25 × 84 × 2.75 = 5775 px.
                        val distance = target * (itemWidth.value + gap).toPx()

                        var last = 0f
                        // animate reports absolute progress, so only the part not yet consumed is
                        // passed to scrollBy, and last grows by what was actually consumed; any
                        // shortfall is retried on the next frame.
                        state.scroll {
                            animate(
                                initialValue = 0f,
                                targetValue  = distance,
                                animationSpec = tween(
                                    durationMillis = 5000,
                                    easing = FastOutSlowInEasing
                                )
                            ) { value, _ -> last += scrollBy(value - last) }
                        }
                    }

                    // Snaps to idx after the animation so rounding cannot leave the reel between
                    // cells; with the side padding, the first visible cell sits at the reel's
                    // center.
                    state.scrollToItem(idx)

                    winner.value = idx
                    // spinner is cleared last, so the button and dismiss come back only after
                    // reward is set.
                    reward.value = LarchickProvider.rewards[idx]

                    vm.larchickOpened()
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    spinner.value = false
                }
            }
        }
    }
    // Closing during a spin does nothing. With a pending prize, hideDialog gets false and the
    // prize is still handed over; otherwise hideDialog gets true.
    val dismiss = {
        if (!spinner.value) {
            if (reward.value != null) {
                vm.hideDialog(false)
                vm.larchickAwarding(reward.value!!)
            } else
                vm.hideDialog(true)
        }
    }

    // The button list is empty only when no prize is pending, no spin runs and no chest is
    // available.
    UiDialog(
        title = "Ларец удачи",
        onClose = dismiss,
        buttons = if (reward.value != null || available || spinner.value) arrayListOf(button)
                    else arrayListOf()
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Cells take 1/4.5 of the width, e.g. 360.dp gives 80.dp cells and side padding (360 −
            // 80) / 2 = 140.dp, letting the end cells reach the center.
            val w = maxWidth / 4.5f
            // Publishes w after each applied composition, so itemWidth follows width changes
            // without writing state during composition.
            SideEffect { itemWidth.value = w }
            val side = (maxWidth - w) / 2

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    val horizontalPadding = PaddingValues(horizontal = side)
                    val mainHeight = w * 1.3f
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(mainHeight),
                        state = state,
                        contentPadding = horizontalPadding,
                        horizontalArrangement = Arrangement.spacedBy(gap),
                        verticalAlignment = Alignment.CenterVertically,
                        userScrollEnabled = false
                    ) {
                        // Highlight flags come from mid and winner, so the centered cell and the
                        // landed cell are drawn larger.
                        itemsIndexed(LarchickProvider.rewards
                        ) { index, reward ->
                            UiItem(reward, w, mid == index,  winner.value == index)
                        }
                    }
                    // The two 48.dp gradients darken the reel's ends above the cells.
                    Box(modifier = Modifier
                        .align(Alignment.CenterStart)
                        .height(mainHeight)
                        .width(48.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xCC111111), Color.Transparent
                                )
                            )
                        )
                    )
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .height(mainHeight)
                            .width(48.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color.Transparent, Color(0xCC111111)
                                    )
                                )
                            )
                    )
                    // Transparent overlay that swallows taps on the reel
                    val locked = remember { MutableInteractionSource() }
                    // Together with userScrollEnabled = false, this overlay keeps touches from
                    // moving the reel, so only the spin coroutine scrolls it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(mainHeight)
                            .clickable(interactionSource = locked, indication = null) {}
                    )
                }
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The "come back tomorrow" text shows only when nothing is pending, spinning
                    // or available; otherwise the failure text appears while userChecked is false.
                    if (reward.value == null && !available && !spinner.value)
                    {
                        Text("Возвращайся завтра")
                    }
                    else if (!checked)
                    {
                        vm.loading()
                        Text("Не удалось загрузить")
                    }
                }
            }
        }
    }
}

@Composable
fun UiItem(item: RewardsProvider.Reward,
           width: Dp,
           isCentered: Boolean,
           isWinner: Boolean) {
    // Scale and alpha animate toward their targets, so highlights fade in and out as cells pass
    // the center.
    val scale by animateFloatAsState(
        targetValue = if (isWinner) 1.08f else if (isCentered) 1.03f else 0.94f,
        label = "scale"
    )
    val alpha by animateFloatAsState(
        targetValue = if (isWinner || isCentered) 1.0f else 0.72f,
        label = "alpha"
    )
    // Same 1 : 1.3 proportions as the reel row; scale and alpha apply at draw time and leave the
    // measured size alone, so the spin's pitch of itemWidth plus gap still holds.
    BoxWithConstraints(
        modifier = Modifier
            .size(width, width * 1.3f)
            .scale(scale)
            .alpha(alpha),
        contentAlignment = Alignment.Center
    ) {
        // Shows the count as "x" followed by item.count, e.g. x5, with the icon chosen by reward
        // type.
        UiInventoryCell(width = maxWidth, text = "x${item.count}", itemRes = RewardsProvider.getRewardIcon(item.type))
    }
}
