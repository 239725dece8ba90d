/*
 * Builds the home screen in Compose. UiHomeScreen reads six services from composition locals,
 * builds a HomeViewModel through a remembered factory, and passes the content and dialogs to
 * ScreenTemplate. UiContent turns the model's coins, tokens, stand and larchick-availability flows
 * into lifecycle-aware state. It lays them out in three bands: counters and settings at the top,
 * five equally weighted middle rows, and a bottom row with the stand picker and the play button.
 * Every tap only calls into the model (showDialog, play, closeApp, launchDevelop), so these
 * composables keep no state of their own beyond what they collect.
 */
package ru.elvaNex.src.screens.home

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.modules.isDebuggable
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.ui.theme.LocalAdsProvider
import ru.elvaNex.src.ui.theme.LocalAudioManager
import ru.elvaNex.src.ui.theme.LocalOnlineProvider
import ru.elvaNex.src.ui.theme.LocalReviewAndUpdate
import ru.elvaNex.src.ui.theme.LocalSettingsRepository
import ru.elvaNex.src.ui.theme.LocalShopProvider

@Composable
fun UiHomeScreen(paddingValues: PaddingValues) {
    val repository = LocalSettingsRepository.current
    val onlineProvider = LocalOnlineProvider.current
    val audioManager = LocalAudioManager.current
    val adsProvider = LocalAdsProvider.current
    val shopProvider = LocalShopProvider.current
    val reviewAndUpdate = LocalReviewAndUpdate.current
    // The factory is keyed on all six providers, so it is rebuilt only when one of them changes
    // identity. viewModel() consults the factory only when the current owner has no HomeViewModel
    // yet, so recomposition reuses the existing model.
    val factory = remember(
        repository, onlineProvider, audioManager,
        adsProvider, shopProvider, reviewAndUpdate
    ){
        HomeViewModelFactory(
            repository,
            onlineProvider,
            audioManager,
            adsProvider,
            shopProvider,
            reviewAndUpdate
        )
    }
    val model: HomeViewModel = viewModel(factory = factory)
    ScreenTemplate(
        paddingValues = paddingValues,
        background = R.drawable.background_home,
        content = { UiContent(model) },
        dialogs = { UiHomeDialogs(model) }
    )
}

@Composable
private fun UiContent(model: HomeViewModel){
    val context = LocalContext.current
    val coins by model.coins.collectAsStateWithLifecycle()
    val tokens by model.tokens.collectAsStateWithLifecycle()
    val stand by model.stand.collectAsStateWithLifecycle()
    val availableLarchick by model.availableLarchick.collectAsStateWithLifecycle()
    // The Unit key starts this effect once when UiContent enters composition and cancels it when
    // UiContent leaves. The toast collector runs as a child coroutine with the context captured at
    // that moment.
    LaunchedEffect(Unit){
        launch { collectEventToasts(viewModel = model, context = context) }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        val cornerRadius = 10.dp
        val cornerShape = RoundedCornerShape(cornerRadius)
        Row(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // Icon size follows the counter text height
            val iconSize = with(LocalDensity.current){
                val fontSize = MaterialTheme.typography.titleMedium.fontSize
                val dp = fontSize.toDp()
                // toDp applies the current font scale. For example, if titleMedium is 16sp at
                // scale 1.0, the icon becomes 16dp × 1.2 = 19.2dp.
                dp * 1.2f
            }
            // The counter column and the right-hand row both have weight 1, so each gets half of
            // the top band.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ){
                UiCount(
                    iconSize = iconSize,
                    image = R.drawable.coin,
                    count = coins,
                    onClick = { model.showDialog(HomeViewModel.DialogState.CoinsInfo) }
                )
                UiCount(
                    iconSize = iconSize,
                    image = R.drawable.token,
                    count = tokens,
                    onClick = { model.showDialog(HomeViewModel.DialogState.TokensInfo) }
                )
            }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                // The spacer (weight 4) and the button column (weight 1) give the buttons a fifth
                // of the right half, which is a tenth of the row width. sizeIn then caps them at
                // 48dp.
                Spacer(modifier = Modifier.weight(4f))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.End
                ){
                    // Clip and border use the same shape so the outline follows the rounded
                    // corners. The second argument to showDialog is true here, as it is for the
                    // larchick, shop and stands dialogs, but not for the coin and token info
                    // dialogs.
                    UiImageFrame(
                        modifier = Modifier
                            .sizeIn(maxWidth = 48.dp, maxHeight = 48.dp)
                            .fillMaxWidth()
                            .clip(cornerShape)
                            .border(1.dp, Color.Black, cornerShape),
                        image = R.drawable.home_settings,
                        contentScale = ContentScale.Inside,
                        onClick = { model.showDialog(HomeViewModel.DialogState.Settings, true) }
                    )
                    // Developer entry, shown only in debuggable builds
                    if (isDebuggable(context)){
                        // Uses the same image as the settings button; only the click action
                        // differs.
                        UiImageFrame(
                            modifier = Modifier
                                .sizeIn(maxWidth = 48.dp, maxHeight = 48.dp)
                                .fillMaxWidth()
                                .clip(cornerShape)
                                .border(1.dp, Color.Black, cornerShape),
                            image = R.drawable.home_settings,
                            contentScale = ContentScale.Inside,
                            onClick = { model.launchDevelop(context) }
                        )
                    }
                }
            }
        }
        // Weight 1 gives this block all the height left between the top band and the bottom row.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)){
            // This local shadows the scope's maxWidth and becomes the side length of each square
            // middle button. For example, 360dp of width gives 360 / 5.5 ≈ 65.5dp, while 720dp
            // gives about 130.9dp, which is capped to 100dp.
            val maxWidth = (maxWidth / 5.5f).coerceAtMost(100.dp)
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // A row with both ids null draws only its padded empty box. Such rows still take
                // an equal weight share, which places the larchick/shop row third of five and the
                // exit row last.
                UiMidLine(Modifier.weight(1f), maxWidth, null, null, false, false, null, null)
                UiMidLine(Modifier.weight(1f), maxWidth, null, null, false, false, null, null)
                // Only the left button can show a badge, driven by availableLarchick; the shop
                // button passes false, so it never does.
                UiMidLine(
                    modifier = Modifier.weight(1f),
                    width = maxWidth,
                    idLeft = R.drawable.button_home_larchick,
                    idRight = R.drawable.button_home_buy,
                    statusLeft = availableLarchick,
                    statusRight = false,
                    onClickLeft = { model.showDialog(HomeViewModel.DialogState.Larchick, true)},
                    onClickRight = { model.showDialog(HomeViewModel.DialogState.Shop, true)}
                )
                UiMidLine(Modifier.weight(1f), maxWidth, null, null, false, false, null, null)
                // The exit row has no right button, so onClickRight is null and no button is drawn
                // on that side.
                UiMidLine(
                    modifier = Modifier.weight(1f),
                    width = maxWidth,
                    idLeft = R.drawable.button_home_exit,
                    idRight = null,
                    statusLeft = false,
                    statusRight = false,
                    onClickLeft = { model.closeApp(context) },
                    onClickRight = null
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom
        ){
            // The row's weights total 4, so this slot gets a quarter of the space left after
            // padding and spacing. For example, on a 360dp screen, 360 − 20 padding − 20 spacing =
            // 320dp, giving an 80dp slot and an image 80 / 1.5 ≈ 53.3dp wide (capped at 100dp).
            BoxWithConstraints(modifier = Modifier.weight(1f)){
                // The stored stand value is resolved to its image on every recomposition, so a
                // change to the stand flow swaps the picture.
                val idStandImage = StandsProvider.getStand(stand).image
                UiImageFrame(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .width((maxWidth / 1.5f).coerceAtMost(100.dp)),
                    image = idStandImage,
                    contentScale = ContentScale.FillWidth,
                    onClick = { model.showDialog(HomeViewModel.DialogState.Stands, true) }
                )
            }
            Box(
                modifier = Modifier.weight(2f),
                contentAlignment = Alignment.Center
            ){
                // The play button sits in the weight-2 middle slot and is capped at 240dp wide.
                // Because the stand slot and the trailing spacer both have weight 1, this slot
                // stays centred in the row.
                UiImageFrame(
                    modifier = Modifier.widthIn(max = 240.dp),
                    image = R.drawable.button_home_play,
                    contentScale = ContentScale.FillWidth,
                    onClick = { model.play(context) }
                )
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Draws one counter chip: a dark framed background clipped and bordered with the same rounded
 * shape, holding an icon and the raw count. The count is shown with toString, so it has no
 * grouping or abbreviation, and a tap goes straight to the given onClick.
 */
@Composable
private fun UiCount(iconSize: Dp, image: Int, count: Int, onClick: () -> Unit){
    val cornerShape = RoundedCornerShape(10.dp)
    UiImageFrame(
        modifier = Modifier.clip(cornerShape).border(1.dp, Color.Black, cornerShape),
        image = R.drawable.frame_dark_1,
        onClick = onClick
    ){
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            Image(
                painter = painterResource(image),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                contentScale = ContentScale.FillWidth
            )
            Text(
                text = count.toString(),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Draws a row that can hold two buttons, one pinned to the start edge and one to the end edge,
 * both centred vertically inside 8dp of padding. A side is drawn only when its image id is
 * non-null; a null id skips that button even if a click handler is passed. A row with both ids
 * null acts as an empty spacer.
 */
@Composable
private fun UiMidLine(
    modifier: Modifier,
    width: Dp,
    idLeft: Int?,
    idRight: Int?,
    statusLeft: Boolean,
    statusRight: Boolean,
    onClickLeft : (() -> Unit)?,
    onClickRight : (() -> Unit)?
){
    Box(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        contentAlignment = Alignment.TopStart
    ){
        if (idLeft != null){
            UiMidLineButton(
                modifier = Modifier.align(Alignment.CenterStart),
                width = width,
                id = idLeft,
                status = statusLeft,
                onClick = onClickLeft
            )
        }
        if (idRight != null){
            UiMidLineButton(
                modifier = Modifier.align(Alignment.CenterEnd),
                width = width,
                id = idRight,
                status = statusRight,
                onClick = onClickRight
            )
        }
    }
}

/**
 * Draws a square button of the given side length. The image fills the square with Fit scaling, so
 * it keeps its aspect ratio. When status is true, an 8dp badge is drawn at the top-end corner,
 * shifted 2dp right and 2dp up so it overlaps the edge. The onClick, which may be null, is passed
 * to UiImageFrame unchanged.
 */
@Composable
private fun UiMidLineButton(
    modifier: Modifier,
    width: Dp,
    id: Int,
    status: Boolean,
    onClick: (() -> Unit)?
){
    Box(
        modifier = modifier.size(width),
        contentAlignment = Alignment.TopStart
    ){
        UiImageFrame(modifier = Modifier.fillMaxSize(), image = id, contentScale = ContentScale.Fit, onClick = onClick)
        if (status)  Badge(modifier = Modifier.align(Alignment.TopEnd).offset(2.dp, (-2).dp).size(8.dp))
    }
}
