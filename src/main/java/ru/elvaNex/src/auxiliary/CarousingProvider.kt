/*
 * Tracks a five-stage progression whose list of stages is stored through SettingsRepository; each
 * stage has a target, a progress value, a state and a set of rewards. Each companion method reads
 * the current list once with first(), rebuilds it with copy and writes the whole list back with
 * setCarousing. A stage moves from STATE_CLOSED to STATE_ACTIVE when rankUp is called for the
 * stage before it, then to STATE_COMPLETED once up fills its value to target, then to
 * STATE_CONSUMED when rankUp is called for it. reset and Stage.getListInstance build the starting
 * list.
 */
package ru.elvaNex.src.auxiliary

import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_COINS
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_MEDOVUHA
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_PIVO
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_SBITEN
import ru.elvaNex.src.auxiliary.RewardsProvider.Companion.TYPE_REWARD_TOKEN
import ru.elvaNex.src.modules.SettingsRepository

class CarousingProvider {
    companion object {
        const val STATE_ACTIVE = 1
        const val STATE_CLOSED = 2
        const val STATE_COMPLETED = 3
        const val STATE_CONSUMED = 4
        /**
         * Returns a line of text for stage indexes 0 to 4, and an empty string for any other
         * index.
         */
        fun getStageText(ind: Int): String {
            when (ind) {
                0 -> return "Начало положено. Так держать!"
                1 -> return "Очередной тост в твою честь! Пей до дна!"
                2 -> return "За твой успех! Ни капли мимо!"
                3 -> return "Еще немного и твоим именем назовут закуску!"
                4 -> return "Поднимай кружку, герой вечера!"
            }
            return ""
        }
        /**
         * Adds value to every stage in STATE_ACTIVE and caps the result at target. For example,
         * 180 of 200 plus 50 becomes 200 and the stage switches to STATE_COMPLETED, while 180 plus
         * 10 becomes 190 and the stage stays active. Closed, completed and consumed stages are
         * copied unchanged.
         */
        suspend fun up(settingsRepo: SettingsRepository, value: Int) {
            val profile = settingsRepo.carousing.first()
            val updatedProfile = profile.map { stage ->
                if (stage.state == STATE_ACTIVE) {
                    val newValue = (stage.value + value).coerceAtMost(stage.target)
                    stage.copy(
                        state = if (newValue == stage.target) STATE_COMPLETED else STATE_ACTIVE,
                        value = newValue
                    )
                } else {
                    stage
                }
            }
            settingsRepo.setCarousing(updatedProfile)
        }
        /**
         * Sets adsWatched on every stage in STATE_COMPLETED. Stages in any other state keep their
         * current flag.
         */
        suspend fun setAdsWatched(settingsRepo: SettingsRepository) {
            val profile = settingsRepo.carousing.first()
            val updatedProfile = profile.map { stage ->
                if (stage.state == STATE_COMPLETED) {
                    stage.copy(adsWatched = true)
                } else {
                    stage
                }
            }
            settingsRepo.setCarousing(updatedProfile)
        }
        /**
         * Matches on each stage's ind field rather than its list position: stage ind becomes
         * consumed and stage ind + 1 becomes active. Stages with any other ind are left as they
         * are.
         */
        suspend fun rankUp(settingsRepo: SettingsRepository, ind: Int) {
            val profile = settingsRepo.carousing.first()
            val updatedProfile = profile.map { stage ->
                when (stage.ind) {
                    ind -> {
                        stage.copy(state = STATE_CONSUMED)
                    }
                    ind + 1 -> {
                        stage.copy(state = STATE_ACTIVE)
                    }
                    else -> {
                        stage
                    }
                }
            }
            settingsRepo.setCarousing(updatedProfile)
            // Index 4 is the last of the five entries in Stage.stages, so the list from
            // getListInstance has no stage with ind 5 to activate, and the rank counter is raised
            // instead.
            if (ind == 4) {
                settingsRepo.upCountCarousingRank()
            }
        }
        /**
         * Replaces the stored list with a fresh one, which drops progress, adsWatched flags and
         * reward picks. Coin amounts are not drawn again, because rewards is built only once.
         */
        suspend fun reset(settingsRepo: SettingsRepository) {
            settingsRepo.setCarousing(Stage.getListInstance())
        }
    }
    /**
     * Pairs a reward with its position in the stage's pool and a premium flag, and both
     * comparators in getListInstance sort on that flag.
     */
    @Serializable
    data class Reward(val ind: Int, val reward: RewardsProvider.Reward, val premium: Boolean)
    /**
     * Holds one stage: state holds one of the STATE_ constants, value is the progress toward
     * target, and rewards holds the picks made by getListInstance.
     */
    @Serializable
    data class Stage(
        val ind: Int,
        val title: String,
        val adsWatched: Boolean,
        val state: Int,
        val value: Int,
        val target: Int,
        val rewards: List<Reward>
    ) {
        companion object {
            /**
             * Each Triple holds a title, a target value and how many rewards the stage keeps from
             * the pool at the same index in rewards. For example, index 2 needs 500 and keeps 4 of
             * its 6 rewards.
             */
            val stages = listOf(
                Triple("Тихоня", 200, 3),
                Triple("Весельчак", 300, 3),
                Triple("Душа компании", 500, 4),
                Triple("Гуляка", 800, 4),
                Triple("Кутила", 1200, 5)
            )
            /**
             * Lists the reward pools by stage index. The random coin amounts are multiples of 5
             * drawn once, when this companion object is initialized; for example, (2..3).random()
             * * 5 gives 10 or 15. Every getListInstance call in the same process reuses those
             * amounts.
             */
            val rewards = listOf(
                listOf(
                    Reward(0, RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 1), false),
                    Reward(1, RewardsProvider.Reward(0, TYPE_REWARD_COINS, (2..3).random() * 5), false),
                    Reward(2, RewardsProvider.Reward(0, TYPE_REWARD_COINS, 20), true)
                ),
                listOf(
                    Reward(0, RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 2), false),
                    Reward(1, RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 1), false),
                    Reward(2, RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 1), false),
                    Reward(3, RewardsProvider.Reward(0, TYPE_REWARD_COINS, (3..5).random() * 5), false),
                    Reward(4, RewardsProvider.Reward(0, TYPE_REWARD_TOKEN, 1), false),
                    Reward(5, RewardsProvider.Reward(0, TYPE_REWARD_COINS, 30), true)
                ),
                listOf(
                    Reward(0, RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 2), false),
                    Reward(1, RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 1), false),
                    Reward(2, RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 1), false),
                    Reward(3, RewardsProvider.Reward(0, TYPE_REWARD_COINS, (5..7).random() * 5), false),
                    Reward(4, RewardsProvider.Reward(0, TYPE_REWARD_TOKEN, 1), false),
                    Reward(5, RewardsProvider.Reward(0, TYPE_REWARD_COINS, 40), true)
                ),
                listOf(
                    Reward(0, RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 3), false),
                    Reward(1, RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 2), false),
                    Reward(2, RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 2), false),
                    Reward(3, RewardsProvider.Reward(0, TYPE_REWARD_COINS, (7..9).random() * 5), false),
                    Reward(4, RewardsProvider.Reward(0, TYPE_REWARD_TOKEN, 1), false),
                    Reward(5, RewardsProvider.Reward(0, TYPE_REWARD_COINS, 50), true)
                ),
                listOf(
                    Reward(0, RewardsProvider.Reward(0, TYPE_REWARD_PIVO, 3), false),
                    Reward(1, RewardsProvider.Reward(0, TYPE_REWARD_MEDOVUHA, 2), false),
                    Reward(2, RewardsProvider.Reward(0, TYPE_REWARD_SBITEN, 2), false),
                    Reward(3, RewardsProvider.Reward(0, TYPE_REWARD_COINS, (9..11).random() * 5), false),
                    Reward(4, RewardsProvider.Reward(0, TYPE_REWARD_TOKEN, 1), false),
                    Reward(5, RewardsProvider.Reward(0, TYPE_REWARD_COINS, 60), true)
                )
            )
            /**
             * Builds five stages with value 0 and adsWatched false, each taking its title and
             * target from stages. Rewards are chosen in two passes: the first sort decides which
             * rewards take(stage.third) keeps, and the second sort orders the kept ones for
             * display. For example, stage 0 keeps all 3 of its rewards, and stage 4 keeps 5 of 6
             * and always drops one of the non-coin rewards.
             */
            fun getListInstance(): List<Stage> {
                // Display order: non-premium first, then pivo, medovuha, sbiten, coins, token
                val comparator = compareBy<Reward>(
                    { it.premium },
                    { it.reward.type == TYPE_REWARD_TOKEN },
                    { it.reward.type == TYPE_REWARD_COINS },
                    { it.reward.type == TYPE_REWARD_SBITEN },
                    { it.reward.type == TYPE_REWARD_MEDOVUHA },
                    { it.reward.type == TYPE_REWARD_PIVO }
                )
                // Selection priority: coin rewards first, premium ones ahead of the rest
                val selectionComparator = compareBy<Reward>(
                    { it.reward.type != TYPE_REWARD_COINS },
                    { !it.premium }
                )
                // Shuffling first lets the stable sort break ties at random. For stage 1, take(3)
                // keeps both coin rewards, premium first, and then one of the other four.
                return stages.mapIndexed { i, stage ->
                    Stage(
                        i,
                        stage.first,
                        false,
                        if (i == 0) {
                            // Only the first stage starts active, so up has no effect on any later
                            // stage until rankUp opens it.
                            STATE_ACTIVE
                        } else {
                            STATE_CLOSED
                        },
                        0,
                        stage.second,
                        rewards[i].shuffled().sortedWith(selectionComparator)
                            .take(stage.third).sortedWith(comparator)
                    )
                }
            }
        }
    }
}
