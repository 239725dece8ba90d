/*
 * Renders one reward cell of a lazy list by index, casting each item to CarousingProvider.Reward,
 * so the list must hold only rewards or the cast throws. When premiumReward is false, premium
 * rewards are drawn at half opacity, and they also get a pulsing ad icon when ads is true.
 */
package ru.elvaNex.src.screens.carousing

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.RewardsProvider
import ru.elvaNex.src.auxiliary.UiInventoryCell

class RewardItemContent(
    private val items: List<Any>,
    private val premiumReward: Boolean,
    private val cellSize: Dp,
    private val stage: CarousingProvider.Stage,
    private val onClick: () -> Unit,
    private val ads: Boolean
) {
    val content: @Composable LazyItemScope.(index: Int) -> Unit = { index ->
        val reward = items[index] as CarousingProvider.Reward
        val locked = !premiumReward && reward.premium
        Box(contentAlignment = Alignment.Center) {
            UiInventoryCell(
                modifier = Modifier.alpha(if (locked) 0.5f else 1f),
                width = cellSize,
                text = "x${reward.reward.count}",
                itemRes = RewardsProvider.getRewardIcon(reward.reward.type),
                iconPremium = reward.premium,
                onClick = if (reward.premium && (stage.state == CarousingProvider.STATE_ACTIVE || stage.state == CarousingProvider.STATE_COMPLETED)) onClick else null
            )
            if (ads && locked) {
                PulsingAdsIcon(cellWidth = cellSize)
            }
        }
    }
}
