package ru.elvaNex.src.auxiliary

import kotlin.random.Random

class LarchickProvider {
    companion object{

        const val REPEATS = 5
        val rewardsOnce = listOf(
            RewardsProvider.Reward(0, 201, 1),
            RewardsProvider.Reward(0, 211, 35),
            RewardsProvider.Reward(0, 202, 2),
            RewardsProvider.Reward(0, 211, 40),
            RewardsProvider.Reward(0, 203, 1),
            RewardsProvider.Reward(0, 211, 10),
            RewardsProvider.Reward(0, 212, 1),
            RewardsProvider.Reward(0, 211, 15),
            RewardsProvider.Reward(0, 201, 2),
            RewardsProvider.Reward(0, 211, 20),
            RewardsProvider.Reward(0, 202, 1),
            RewardsProvider.Reward(0, 211, 25),
            RewardsProvider.Reward(0, 203, 2),
            RewardsProvider.Reward(0, 211, 30),
        )
        // rewardsOnce repeated REPEATS times, each copy numbered by its position
        val rewards = (0 until REPEATS * rewardsOnce.size).map { rewardsOnce[it%rewardsOnce.size].copy(ind = it) }

        fun randomStartIndex(): Int {
            val addon = rewardsOnce.size
            // Picks uniformly from 14..28 while rewardsOnce holds 14 entries, so the start lands
            // in the second copy of rewards or on the first entry of the third. Calls within one
            // millisecond share a seed and return the same index.
            return (addon..(rewardsOnce.size*2)).random(Random(System.currentTimeMillis()))
        }

    }
}
