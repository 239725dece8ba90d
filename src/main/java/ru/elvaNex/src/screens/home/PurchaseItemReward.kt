package ru.elvaNex.src.screens.home

import ru.elvaNex.src.auxiliary.ShopProvider

/**
 * Применить выдачу товара, после его покупки [item]
 */
internal suspend fun HomeViewModel.purchaseItemReward(item: ShopProvider.ShopItem) {
    // Each id maps to a fixed grant; an id not listed here grants nothing.
    when (item.id) {
        "50_coins", "200_coins", "1000_coins" -> settingsRepo.upCoins(item.reward)

        "vip" -> {
            // VIP ignores item.reward and grants a fixed 500 coins and 10 tokens along with the
            // flag.
            settingsRepo.setVip(true)
            settingsRepo.upCoins(500)
            settingsRepo.upTokens(10)
        }
    }
}
