/*
 * Maps reward type codes to drawable icons and applies a list of rewards to the player's counters
 * in SettingsRepository. Each reward is dispatched by its type code.
 */
package ru.elvaNex.src.auxiliary

import kotlinx.serialization.Serializable
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.SettingsRepository

class RewardsProvider
{
  @Serializable
  data class Reward
  (
     val ind : Int,
     val type : Int,
     val count : Int
  )
  companion object
  {
    const val TYPE_REWARD_PIVO = 201
    const val TYPE_REWARD_MEDOVUHA = 202
    const val TYPE_REWARD_SBITEN = 203
    const val TYPE_REWARD_COINS = 211
    const val TYPE_REWARD_TOKEN = 212
    // Unknown type codes yield null, so callers must handle a missing icon.
    fun getRewardIcon(type : Int) : Int? =
       when(type)
       {
         TYPE_REWARD_COINS -> R.drawable.coins
         TYPE_REWARD_TOKEN -> R.drawable.token
         TYPE_REWARD_PIVO -> R.drawable.drink_pivo
         TYPE_REWARD_MEDOVUHA -> R.drawable.drink_medovuha
         TYPE_REWARD_SBITEN -> R.drawable.drink_sbiten
         else -> null
       }
    // Rewards are applied one by one in list order. A type with no branch is skipped silently, and
    // two entries of the same type both add to the counter.
    suspend fun awarding(settingsRepo : SettingsRepository, rewards: List<Reward>)
    {
       rewards.forEach { reward ->
         when (reward.type) {
           TYPE_REWARD_COINS -> settingsRepo.upCoins(reward.count)
           TYPE_REWARD_PIVO -> settingsRepo.upFreePivos(reward.count)
           TYPE_REWARD_MEDOVUHA -> settingsRepo.upFreeMedovuhas(reward.count)
           TYPE_REWARD_SBITEN -> settingsRepo.upFreeSbitens(reward.count)
           TYPE_REWARD_TOKEN -> settingsRepo.upTokens(reward.count)
         }
       }
    }
  }
}
