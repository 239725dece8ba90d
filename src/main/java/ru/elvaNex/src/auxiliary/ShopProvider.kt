/*
 * Keeps the shop catalog as a StateFlow that starts with two built-in items. After a successful
 * price request through PayProvider, the fetched products are appended after them. Two flags make
 * loadProducts run at most one request at a time and stop requesting once prices have arrived.
 */
package ru.elvaNex.src.auxiliary

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.PayProvider

class ShopProvider
{
  data class ShopItem
  (
     val id: String,             // ID товара
     val title: String,
     val description: String,
     val image: Int?,
     val imageUrl: String?,        // Ссылка на картинку
     val price: Int,
     val reward: Int
  )


  companion object
  {
    const val ITEM_ID_COINS_50 = "50_coins"
    const val ITEM_ID_COINS_200 = "200_coins"
    const val ITEM_ID_COINS_1000 = "1000_coins"
    const val ITEM_ID_STAND = "shop_stand"
    const val ITEM_ID_ADS = "shop_ads"
    const val ITEM_ID_VIP = "vip"
    private const val STAND_PRICE = 2
    private const val ADS_REWARD_COUNT = 15
    // Thirty minutes in milliseconds, which is 1,800,000.
    val ADS_REWARD_TIME_RESET = TimeUnit.MINUTES.toMillis(30)
    // The stand costs 2 and grants 0, while the ads item costs 1 and grants 15.
    val items = listOf(
       ShopItem
       (
          ITEM_ID_STAND, "Подставка",
          "Содержимое неизвестно, но удача любит смелых.",
          R.drawable.shop_stand, null, STAND_PRICE, 0
       ),
       ShopItem
       (
          ITEM_ID_ADS, "15 монет",
          "Погляди, что купцы заезжие показывают, и получи горсть монет на пиво.",
          R.drawable.shop_stack, null, 1, ADS_REWARD_COUNT
       ),
    )
  }
  private var productsLoaded = false
  private var productsLoading = false // Чтобы вызов не дублировался
  private val _shopItems = MutableStateFlow(items)
  val shopItems: StateFlow<List<ShopItem>> = _shopItems.asStateFlow()
  // A null price map leaves productsLoaded false, so a later call retries the request.
  fun loadProducts()
  {
     if (!productsLoaded && !productsLoading) {
       productsLoading = true
       PayProvider.getProductsPrices { pricesMap ->
         if (pricesMap != null) {
           productsLoaded = true
           // Appends to the current list, which keeps the built-in items first.
           _shopItems.update { oldItems -> oldItems +
              pricesMap.map { item ->
                ShopItem(
                   item.id,
                   item.title,
                   item.description,
                   null,
                   item.imageUrl,
                   item.price,
                   item.reward,
                )
              }
           }
         }
         // Cleared whether or not prices arrived, so a failed request doesn't block a later retry.
         productsLoading = false
       }
    }
  }
}
