/*
 * Renders the carousing screen, a bottom-up list of stage cards showing each stage's progress and
 * rewards, plus whatever dialog the view model asks for. CarousingScreen builds CarousingViewModel
 * through a factory fed from composition locals, asks it to check for a rank-up, and hands
 * UiContent and UiDialogs to ScreenTemplate. UiContent switches on the model's content state, and
 * for data UiData lays out one UiCardStage per stage, which uses UiRewards for its reward row.
 * UiDialogs follows the model's dialog state; the rank-up dialog reuses UiRewards with an ad
 * button, and both of its closing actions hide the dialog and then call rewarding for the stage.
 */
package ru.elvaNex.src.screens.carousing

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import kotlinx.coroutines.launch

import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiDialogTemplate
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.modules.findActivity
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.screens.UiLoading
import ru.elvaNex.src.screens.UiLoadingError
import ru.elvaNex.src.ui.theme.LocalAdsProvider
import ru.elvaNex.src.ui.theme.LocalAppColors
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalSettingsRepository

@Composable
fun CarousingScreen(
    paddingValues: PaddingValues
) {
    val settingsRepository = LocalSettingsRepository.current
    val onlineProvider = LocalOnlineProvider.current
    val audioManager = LocalAudioManager.current

    // The factory is rebuilt only when one of the three dependencies changes. viewModel returns
    // the instance the current ViewModelStoreOwner already holds if there is one, so the factory
    // matters only for the first creation and a new factory never replaces an existing model.
    val factory = remember(settingsRepository, onlineProvider, audioManager) {
        CarousingViewModelFactory(
            settingsRepo = settingsRepository,
            onlineProvider = onlineProvider,
            audioManager = audioManager)
    }
    val model = viewModel<CarousingViewModel>(
        factory = factory)

    // Runs checkRankUp when the screen enters composition, and again whenever a different model
    // instance comes back; recompositions with the same model do not repeat it.
    LaunchedEffect(model) { model.checkRankUp() }

    // Content and dialogs go in separate slots, and each one collects its own flows from the same
    // model.
    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.backgroung_board,
        content = { UiContent(model) },
        dialogs = { UiDialogs(model) }
    )
}

@Composable
private fun UiContent(vm: CarousingViewModel) {
    // Collecting with lifecycle pauses collection while the lifecycle is below STARTED. The when
    // covers all three content states, and on Error the model's loading function is handed to
    // UiLoadingError.
    when(val content = vm.content.collectAsStateWithLifecycle().value) {
        is CarousingViewModel.ContentState.Loading -> UiLoading()
        is CarousingViewModel.ContentState.Error -> UiLoadingError(vm::loading)
        is CarousingViewModel.ContentState.Data -> UiData(vm)
    }
}

@Composable
private fun UiData(vm: CarousingViewModel) {
    // carousing is nullable, and while it is null nothing is drawn even though the content state
    // is Data.
    val carousing = vm.carousing.collectAsStateWithLifecycle().value
    // The list state is remembered outside the null check, so the scroll position survives
    // carousing going null and coming back while UiData stays composed.
    val listState = rememberLazyListState()
    val vip by vm.vip.collectAsStateWithLifecycle()
    carousing?.let {
        // reverseLayout puts the first stage at the bottom and shows that end first, so the stages
        // stack upward.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            state = listState,
            reverseLayout = true
        ) {
            // Stage ind is the item key, so it must be unique in the list because LazyColumn
            // throws on duplicate keys. It also keeps each card's state tied to its stage when the
            // list changes. premiumReward needs the user to be VIP or the stage's ad watched, and
            // the stage must not be closed. For example, vip false, adsWatched true and an active
            // state give true; the same stage when closed gives false.
            items(
                items = carousing,
                key = { it.ind }) { stage ->

                val premiumReward =
                    (vip || stage.adsWatched) &&
                    stage.state != CarousingProvider.STATE_CLOSED

                // A tap opens the premium info, whose text differs for VIP and non-VIP users.
                // A stage in state 2 never shows the premium cell.
                UiCardStage(
                    stage = stage,
                    premiumReward = premiumReward,
                    onPremiumClick = {
                        vm.showDialog(CarousingViewModel.DialogState.PremiumReward, true)
                    }
                )
            }
        }
    }
}

/**
 * Draws one stage card: a rope image, then a framed panel with the title, a status icon or
 * progress, and the reward row below.
 */
@Composable
internal fun UiCardStage(
    stage: CarousingProvider.Stage,
    premiumReward: Boolean,
    onPremiumClick: () -> Unit
) {
    // The alpha applies to the whole column, so a closed stage's rope, panel and rewards all fade
    // to 0.5 together.
    Column(
        modifier = Modifier
            .alpha(if (stage.state == CarousingProvider.STATE_CLOSED) 0.5f else 1f)
    ) {

        // Only the stage whose ind is 4 gets this extra full-width image, placed above its rope.
        if (stage.ind == 4) {
            Image(
                painter = painterResource(R.drawable.carousing_balka),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth)
        }

        // FillWidth scales the image to the card's width and keeps its aspect ratio, so its height
        // follows the screen width.
        Image(
            painter = painterResource(R.drawable.carousing_stage_rope),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth)

        UiImageFrame(
            image = R.drawable.carousing_stage,
            contentColor = LocalAppColors.current.base.onSurface,
            content = {

                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {

                    // The insets are fractions of the available width, so the text keeps the same
                    // place inside the frame art at any size. At 342dp, start and end are 30dp,
                    // top is about 20.5dp and bottom about 13.7dp.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = maxWidth / 11.4f,
                                top = maxWidth / 16.7f,
                                end = maxWidth / 11.4f,
                                bottom = maxWidth / 25f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {

                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // The icon size follows the title font. A 22sp titleLarge at font
                            // scale 1 gives 22dp, and times 1.2 that is 26.4dp, so the icon grows
                            // with the user's font scale.
                            val iconSize = (LocalDensity.current
                                .run { (MaterialTheme.typography.titleLarge.fontSize.toDp() * 1.2f) })

                            // Only a consumed stage gets a status icon; every other state leaves
                            // statusIcon null and the Image below is skipped.
                            val statusIcon = when {
                                stage.state == CarousingProvider.STATE_CONSUMED ->
                                    R.drawable.carousing_done

                                else -> null
                            }

                            // weight(1f) gives the title whatever space the icon and the progress
                            // text leave, which keeps those two at the row's end.
                            Text(
                                modifier = Modifier.weight(1f),
                                text = stage.title,
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold
                            )

                            statusIcon?.let {

                                Image(
                                    modifier = Modifier.size(iconSize),
                                    painter = painterResource(statusIcon),
                                    contentDescription = null,
                                    contentScale = ContentScale.Inside
                                )

                            }

                            // Active and completed stages show progress as value/target, for
                            // example 3/5, while closed and consumed ones get an empty text. A
                            // state outside these four adds nothing to the row.
                            when (stage.state) {

                                CarousingProvider.STATE_ACTIVE,
                                CarousingProvider.STATE_COMPLETED -> {

                                    Text(
                                        text = "${stage.value}/${stage.target}",
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.Bold
                                    )

                                }

                                CarousingProvider.STATE_CLOSED,
                                CarousingProvider.STATE_CONSUMED -> {

                                    Text(
                                        modifier = Modifier,
                                        text = "",
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.Bold
                                    )

                                }

                            }

                        }

                        Column(
                            modifier = Modifier
                        ) {

                            Text(
                                modifier = Modifier,
                                text = "Награда:",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold
                            )

                            // The stage card passes buttonAds false, so its extra slot is either
                            // the VIP star or nothing, never the ad button.
                            UiRewards(
                                stage = stage,
                                premiumReward = premiumReward,
                                buttonAds = false,
                                alignment = Alignment.CenterStart,
                                onPremiumClick = onPremiumClick)

                        }

                    }

                }

            }
        )

    }
}

/**
 * Lays out a stage's rewards as a horizontal row of square cells, with one extra slot after the
 * last reward. That slot is the VIP star cell when premiumReward holds, otherwise the pulsing ad
 * cell when buttonAds holds, and otherwise nothing. Both extra cells call onPremiumClick when
 * tapped.
 */
@Composable
private fun UiRewards(
    stage: CarousingProvider.Stage, premiumReward: Boolean, buttonAds: Boolean,
    alignment: Alignment, onPremiumClick: () -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = alignment
    ) {

        // Five cells fit across the width, capped at 100dp. A width of 400dp gives 80dp cells, and
        // 600dp gives 120dp, which is capped to 100dp.
        val cellWidth = (maxWidth / 5f).coerceAtMost(100.dp)

        LazyRow {

            // Reward ind keys must be unique within a stage for the LazyRow. The extra slot is
            // drawn inside an item, so last() is reached only when the list has items; an empty
            // reward list draws an empty row and never calls it.
            items(stage.rewards, {it.ind}) { reward ->

                Row {

                    Column(
                        modifier = Modifier,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        Box(
                            modifier = Modifier
                                .size(cellWidth),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                modifier = Modifier.fillMaxSize(),
                                painter = painterResource(R.drawable.item_frame_down),
                                contentDescription = null)

                            // UiRewardFrame fills the cell box and is drawn over the frame image,
                            // which comes first.
                            UiRewardFrame(
                                reward = reward)

                        }

                        // The reward's amount is drawn under the cell.
                        Text(
                            text = "${reward.reward.count}",
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.Bold
                        )

                    }

                    // The premium cell follows the last reward of the stage
                    if (reward == stage.rewards.last()) {

                        // premiumReward is checked first, so when both flags hold, the star cell
                        // is shown and the ad cell is not.
                        when {
                            premiumReward -> {

                                Column(
                                    modifier = Modifier,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {

                                    // The star cell is clickable, and what the tap does is decided
                                    // by the caller.
                                    Box(
                                        modifier = Modifier
                                            .size(cellWidth)
                                            .clickable(onClick = onPremiumClick),
                                        contentAlignment = Alignment.Center
                                    ) {

                                        Image(
                                            modifier = Modifier.fillMaxSize(),
                                            painter = painterResource(R.drawable.item_frame_down),
                                            contentDescription = null)

                                        // The 16dp padding together with Inside keeps the star
                                        // smaller than the frame, and Inside never scales it above
                                        // its own size.
                                        Image(
                                            modifier = Modifier
                                                .padding(16.dp)
                                                .fillMaxSize(),
                                            painter = painterResource(R.drawable.icon_star_pink),
                                            contentDescription = null,
                                            contentScale = ContentScale.Inside
                                        )

                                    }

                                    Text(
                                        text = "VIP",
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.Bold
                                    )

                                }

                            }

                            // Reached only when premiumReward is false and the caller asked for
                            // the ad button, as the rank-up dialog does.
                            buttonAds -> {

                                Column(
                                    modifier = Modifier,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {

                                    Box(
                                        modifier = Modifier
                                            .size(cellWidth)
                                            .clickable(onClick = onPremiumClick),
                                        contentAlignment = Alignment.Center
                                    ) {

                                        // The frame and icon are shrunk to 85% of the cell, so an
                                        // 80dp cell gives a 68dp frame.
                                        val contentScale = 0.85f
                                        val contentSize = cellWidth.times(contentScale)

                                        Image(
                                            modifier = Modifier
                                                .size(contentSize)
                                                .fillMaxSize(),
                                            painter = painterResource(R.drawable.item_frame_down),
                                            contentDescription = null)

                                        // The ad icon gets half of the shrunken size, which is
                                        // 34dp in that example.
                                        PulsingAdsIcon(
                                            cellWidth = contentSize
                                        )

                                    }

                                }

                            }

                            else -> {}
                        }

                    }

                }

            }

        }

    }
}

/**
 * One stage reward inside its frame: the item's icon, and the VIP mark in the corner of a premium
 * reward. A type without an icon leaves the frame empty.
 */
@Composable
private fun UiRewardFrame(reward: CarousingProvider.Reward) {
    Box(modifier = Modifier.fillMaxSize()) {
        // An icon is drawn only when RewardsProvider returns a drawable for the reward's type; the
        // 12dp padding and Inside keep it within the frame.
        RewardsProvider.getRewardIcon(reward.reward.type)?.let {
            Image(
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxSize(),
                painter = painterResource(it),
                contentDescription = null,
                contentScale = ContentScale.Inside
            )
        }
        // The badge box is inset 6dp from the top-end corner and takes 30% of what remains. In an
        // 80dp cell that is (80 - 12) × 0.3 = 20.4dp square.
        if (reward.premium) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .fillMaxSize(0.3f)
            ) {
                vipImage("vip")
            }
        }
    }
}

/**
 * Draws the VIP drawable filling whatever box it is given; it is held as a composable lambda value
 * rather than declared as a function.
 */
private val vipImage: @Composable (String) -> Unit =
    { it: String ->
        Image(
            painterResource(R.drawable.vip),
            null,
            Modifier.fillMaxSize()
        )
    }

/**
 * Draws the ad icon at half of cellWidth and pulses its scale between 1 and 1.2 for as long as it
 * stays in composition.
 */
@Composable
fun PulsingAdsIcon(cellWidth: Dp) {

    val adsSize = cellWidth / 2
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")

    // RepeatMode.Reverse runs 1 to 1.2 and then 1.2 back to 1, so one full pulse takes 1600ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 800,
                easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse),
        label = "scale"
    )

    // The scale is applied in graphicsLayer, so the icon is drawn larger without changing its
    // layout size; a 34dp icon peaks at about 40.8dp on screen and the cell does not resize.
    // Reading scale inside the layer block limits the per-frame updates to drawing, with no
    // recomposition.
    Image(
        modifier = Modifier
            .size(adsSize)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            },
        painter = painterResource(R.drawable.play_ads),
        contentDescription = null,
        contentScale = ContentScale.Inside
    )

}

/**
 * Shows at most one dialog, chosen by the model's dialog state; a null state shows none.
 */
@Composable
private fun UiDialogs(
    vm: CarousingViewModel) {

    val provider = LocalAdsProvider.current
    val context = LocalContext.current
    val dialog = vm.dialog.collectAsStateWithLifecycle().value
    val vip by vm.vip.collectAsStateWithLifecycle()
    // Coroutines launched from this scope are cancelled when UiDialogs leaves composition, and
    // that includes the one running showRewardedAd.
    val coroutineScope = rememberCoroutineScope()

    // Each close and button lambda is remembered, so the dialog gets the same instance across
    // recompositions. The rank-up ones are also keyed on dialog, so they capture the stage of the
    // current state.
    when(dialog) {
        is CarousingViewModel.DialogState.Info ->
            UiDialog(
                text = stringResource(R.string.carousing_info),
                textAlign = TextAlign.Justify,
                onClose = remember(vm) {
                    { vm.hideDialog(true) }
                })

        is CarousingViewModel.DialogState.RankUp ->
            UiDialog(
                title = "Новый ранг: ${dialog.stage.title}",
                text = CarousingProvider.getStageText(dialog.stage.ind),
                textAlign = TextAlign.Center,
                onClose = remember(vm, dialog) {
                    {
                        // Closing the rank-up dialog also calls rewarding for its stage, just like
                        // the take button, so dismissing it does not skip the reward. The dialog
                        // is hidden before rewarding runs.
                        vm.hideDialog()
                        vm.rewarding(dialog.stage)
                    }
                },
                buttons = arrayListOf(
                    DialogButton(
                        image = R.drawable.button_take,
                        onClick = remember(vm, dialog) {
                            {
                                // Makes the same two calls in the same order as onClose above.
                                vm.hideDialog()
                                vm.rewarding(dialog.stage)
                            }
                        }
                    )
                ),
                content = {

                    val showPremium = vip || dialog.stage.adsWatched

                    UiRewards(
                        stage = dialog.stage,
                        premiumReward = showPremium,
                        buttonAds = true,
                        alignment = Alignment.Center,
                        onPremiumClick = {
                            if (!vip) {
                                // Unlike the stage list, showPremium in this dialog ignores
                                // whether the stage is closed. A tap does nothing for VIP users,
                                // or when findActivity finds no activity for the context.
                                context.findActivity()?.let {
                                    coroutineScope.launch {
                                        // The premium reward is granted only from the rewarded
                                        // callback (onAdvWatched re-opens this dialog with the
                                        // ad marked watched), not when the tap happens.
                                        showRewardedAd(provider, it, vm, context)
                                    }
                                }
                            }
                        }
                    )

                }
            )

        is CarousingViewModel.DialogState.PremiumReward ->
            UiDialogTemplate(
                onClose = remember(vm) {
                    { vm.hideDialog(true) }
                },
                content ={
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ){
                        // The id given to appendInlineContent must match the key in pngMap, or no
                        // icon is placed there. The rest of the text depends on vip.
                        val supportingText = buildAnnotatedString {
                            appendInlineContent("png")
                            append(" ")
                            append(
                                stringResource(if (vip)
                                    R.string.vip_reward_info_2
                                else
                                    R.string.vip_reward_info))
                        }

                        // The placeholder reserves 24sp in the text, so it scales with font size,
                        // while the icon itself stays a fixed 24dp; at font scale 1 the two match.
                        val pngMap = mapOf(
                            "png" to InlineTextContent(
                                Placeholder(
                                    width = 24.sp,
                                    height = 24.sp,
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                                )
                            ) {
                                Icon(
                                    modifier = Modifier
                                        .size(24.dp),
                                    painter = painterResource(R.drawable.icon_ads),
                                    contentDescription = null,
                                    tint = LocalAppColors.current.base.onBackground
                                )
                            }
                        )

                        Text(
                            text = supportingText,
                            fontSize = 16.sp,
                            inlineContent = pngMap
                        )
                    }
                }
            )

        null -> {}
    }

}
