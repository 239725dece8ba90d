/*
 * Shows the shop dialog: the view model's shop items as a list, without the "vip" entry once vip
 * is active. Each row gets its button text, icon and enabled state from the item id, the token
 * balance and an ad-reward countdown that ticks once a second. UiShop gathers the state and asks
 * the view model to load products. UiShopItem lays out the image, title, buy button and
 * description, and UiButtonBuy draws the button with a size based on the text style. A click calls
 * vm.shopItemClick with the activity found from the context.
 */
package ru.elvaNex.src.screens.home

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.modules.findActivity
import ru.elvaNex.src.ui.theme.LocalAppColors

@SuppressLint("FrequentlyChangedStateReadInComposable")
@Composable
fun UiShop(vm: HomeViewModel) {
    val shopItems by vm.shopItems.collectAsStateWithLifecycle()
    val vip by vm.vip.collectAsStateWithLifecycle()
    // Milliseconds left until the ad reward resets. It stays 0 while adsRewardTimeReset is null
    // and turns negative once the reset time has passed.
    val timeToReset = remember { mutableLongStateOf(0) }
    val adsRewardTimeReset by vm.adsRewardTimeReset.collectAsStateWithLifecycle()
    val tokens by vm.tokens.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = context.findActivity()
    // The effect is keyed on Unit, so it is never restarted. The loop still reads the delegated
    // adsRewardTimeReset on every pass, so a new reset time shows up within about a second.
    LaunchedEffect(Unit) {
        while (isActive){
            // Example: a reset at elapsedRealtime 100000 with the clock now at 40000 gives 60000
            // ms left. The reset time must use the same since-boot clock.
            timeToReset.longValue = adsRewardTimeReset?.let { it - SystemClock.elapsedRealtime() } ?: 0
            delay(1000)
        }
    }
    val list = shopItems.filter { !(it.id == "vip" && vip) }
    LaunchedEffect(Unit){ vm.loadProducts() }

    UiDialog(onClose = {vm.hideDialog(true)}, title = "Лавка") {
        val interactionSource = remember { MutableInteractionSource() }
        // The clickable has an empty handler and no indication. It takes taps on the list area
        // without showing a ripple.
        LazyColumn(modifier = Modifier.fillMaxWidth().clickable(interactionSource = interactionSource, indication = null){}, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The index is part of the key, so two items with the same id still get distinct keys.
            itemsIndexed(
                items = list,
                key = { index, item -> "${item.id}-$index" }
            ) { index, item ->
                val buttonText = when (item.id) {
                    "shop_stand" -> item.price.toString()
                    "shop_ads" -> if(timeToReset.longValue > 0) { (timeToReset.longValue / 1000).let { s -> "%02d:%02d".format(s / 60, s % 60) } } else null
                    else -> "${item.price} ₽"
                }
                // The play icon appears only when the countdown is negative. At exactly 0, for
                // example when no reset time is known, the ad button has neither text nor icon.
                val buttonImage = when (item.id) {
                    "shop_stand" -> R.drawable.shop_icon_token
                    "shop_ads" -> if(timeToReset.longValue < 0) R.drawable.play_ads else null
                    else -> null
                }
                // The ad button is enabled under the same negative-countdown test as its icon. The
                // stand button needs tokens at least equal to the price.
                val enabled = when (item.id) {
                    "shop_stand" -> tokens >= item.price
                    "shop_ads" -> timeToReset.longValue < 0
                    else -> true
                }

                // Dividers go between rows, never above the first row.
                if (index != 0) {
                    HorizontalDivider(
                        modifier = Modifier
                            .padding(vertical = 5.dp)
                            .fillMaxWidth(),
                        thickness = 1.dp,
                        color = Color(0x88000000)
                    )
                }
                // The lambda is remembered per activity, vm and item, so the once-a-second
                // recomposition does not create a new one. Without an activity a click does
                // nothing.
                val onClick: () -> Unit = remember(activity, vm, item) { {
                    activity?.let {
                        vm.shopItemClick(
                            it,
                            item,
                            true
                        )
                    }
                } }
                UiShopItem(item.image, item.imageUrl, item.title, item.description, buttonText, LocalAppColors.current.textButton, buttonImage, enabled, onClick)
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun UiShopItem(
    image: Int?,
    imageUrl: String?,
    title: String,
    description: String,
    buttonText: String?,
    buttonColor: Color,
    buttonImage: Int?,
    enabled: Boolean,
    onClick: () -> Unit
){
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()) {
            // Each image is a square a quarter of the row's width. If both image and imageUrl are
            // set, both are drawn.
            val imageSize = maxWidth / 4
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                image?.let { Image(painterResource(image), null, Modifier.size(imageSize), contentScale = ContentScale.FillWidth) }
                imageUrl?.let { GlideImage(imageUrl, null, Modifier.size(imageSize), contentScale = ContentScale.FillWidth) }
                Column(Modifier
                    .weight(1f)
                    .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // The title takes four of the six weight shares and the buy button takes
                        // two.
                        Text(title, Modifier.weight(4f), style = MaterialTheme.typography.titleMedium)
                        UiButtonBuy(Modifier.weight(2f), MaterialTheme.typography.titleMedium, buttonText, buttonColor, buttonImage, enabled, onClick)
                    }
                    Text(description, style = MaterialTheme.typography.bodyMedium.copy(lineHeight = TextUnit.Unspecified))
                }
            }
        }
    }
}

@Composable
private fun UiButtonBuy(
    modifier: Modifier,
    style: TextStyle,
    buttonText: String?,
    buttonColor: Color,
    buttonImage: Int?,
    enabled: Boolean,
    onClick: () -> Unit
){
    // The button height is 1.5 times the style's font size, so 16sp at font scale 1 gives 24dp.
    // The icon inside uses 1.1 times, which leaves room for the frame.
    UiImageFrame(modifier.height(with(LocalDensity.current){style.fontSize.toDp().times(1.5f)}), R.drawable.button_template, borderColor = null, contentScale = ContentScale.FillBounds, contentColor = buttonColor, enabled = enabled, onClick = onClick) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp, alignment = Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
            buttonText?.let { Text(buttonText, color = buttonColor, style = style) }
            buttonImage?.let {
                Image(
                    painterResource(buttonImage),
                    null,
                    Modifier.height(with(LocalDensity.current){style.fontSize.toDp().times(1.1f)}),
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }
}
