/*
 * Holds a fixed cycle of fourteen rewards and builds it into a longer numbered strip, from which a
 * random start position is drawn. The strip `rewards` is built once from `rewardsOnce`, so
 * position i always holds the same reward as position i modulo 14. `randomStartIndex` only picks a
 * position. Reading rewards forward from it is done outside this class.
 */
package ru.elvaNex.src.auxiliary

import kotlin.random.Random
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_COINS
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_MEDOVUHA
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_PIVO
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_SBITEN
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_TOKEN

class LarchickProvider {
    companion object{

        /**
         * With 14 entries in `rewardsOnce`, five repeats give `rewards` 70 entries, indices 0 to
         * 69.
         */
        const val REPEATS = 5
        val rewardsOnce = listOf(
            RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 1),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 35),
            RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 2),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 40),
            RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 1),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 10),
            RewardsProvider.Reward(0, TYPE_REWARD_TOKEN, 1),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 15),
            RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 2),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 20),
            RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 1),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 25),
            RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 2),
            RewardsProvider.Reward(0, TYPE_REWARD_COINS, 30),
        )
        // rewardsOnce repeated REPEATS times, each copy numbered by its position
        val rewards = (0 until REPEATS * rewardsOnce.size).map { rewardsOnce[it%rewardsOnce.size].copy(ind = it) }

        fun randomStartIndex(): Int {
            // The range 14..28 is inclusive. Even the largest start, 28, leaves 41 entries after
            // it. A new Random is seeded with the current millisecond, so two calls in the same
            // millisecond return the same index.
            return (rewardsOnce.size..(rewardsOnce.size*2)).random(Random(System.currentTimeMillis()))
        }

    }
}
