/*
 * Renders one stage card per index, casting items to CarousingProvider.Stage. Premium rewards
 * count as unlocked when vip is true or the stage's ad was watched.
 */
package ru.elvaNex.src.screens.carousing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ru.elvaNex.src.auxiliary.CarousingProvider

class StageItemContent(
    private val items: List<Any>,
    private val vm: CarousingViewModel,
    private val vip: State<Boolean>
) {
    val content: @Composable LazyItemScope.(index: Int) -> Unit = { index ->
        val item = items[index] as CarousingProvider.Stage
        val watched = vip.value || item.adsWatched

        val onClickAds = remember(vm) {
            { vm.showDialog(CarousingViewModel.DialogState.PremiumReward, true) }
        }
        UiCardStage(
            stage = item,
            premiumReward = watched,
            onPremiumClick = onClickAds
        )
    }
}
