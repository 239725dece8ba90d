/*
 * Declares the settings store as read-only Flow properties paired with suspend mutators, so values
 * are observed as streams and changed only from coroutines. ReviewAndUpdate reads a single
 * snapshot with first() rather than collecting. Storage, defaults and whether writes reach running
 * collectors are left to the implementing class.
 */
package ru.elvaNex.src.modules

import kotlinx.coroutines.flow.Flow
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.game.GameViewModel

interface SettingsRepository {
    val userId: Flow<Int>
    val stand: Flow<Int>
    val chronicsCompleted: Flow<List<Int>>
    val tokens: Flow<Int>
    val greetings: Flow<Boolean>
    val dayFromServer: Flow<Int>
    val interstitialDownCounter: Flow<Int>
    val openedStands: Flow<List<Int>>
    val musicVolume: Flow<Float>
    val effectsVolume: Flow<Float>
    val vibration: Flow<Boolean>
    val carousing: Flow<List<CarousingProvider.Stage>>
    val carousingInfo: Flow<Boolean>
    val reputation: Flow<Int>
    val bestGame: Flow<Int>
    val availableLarchick: Flow<Boolean>
    val countCarousingAdsWatched: Flow<Int>
    val countCarousingRank: Flow<Int>
    val adsType: Flow<Int>
    val countShopAdsWatched: Flow<Int>
    val countOpenedLarchick: Flow<Int>
    val nickname: Flow<String>
    val gamesPlayed: Flow<Int>
    val gamesWins: Flow<Int>
    val seriesWin: Flow<Int>
    val gamesDraws: Flow<Int>
    val vip: Flow<Boolean>
    val tutorial: Flow<Boolean>
    val adsRewardTimeReset: Flow<Long>
    val freePivos: Flow<Int>
    val freeMedovuhas: Flow<Int>
    val freeSbitens: Flow<Int>
    val usedPivos: Flow<Int>
    val usedMedovuhas: Flow<Int>
    val usedSbitens: Flow<Int>
    /**
     * The flow may emit null, yet setBestWord accepts only a non-null Line, so collectors must
     * handle null that this interface gives no way to write.
     */
    val bestWord: Flow<GameViewModel.Line?>
    /**
     * Epoch milliseconds. ReviewAndUpdate treats 0 as unscheduled and otherwise compares the value
     * with System.currentTimeMillis.
     */
    val timeNextRequestReview: Flow<Long>
    /**
     * Same epoch-millisecond scale as the review time, but checked with >=, so a stored 0 lets the
     * update prompt through.
     */
    val timeNextRequestUpdate: Flow<Long>
    val coins: Flow<Int>
    val tournamentInfo: Flow<Boolean>
    val standsInfo: Flow<Boolean>
    val ratingInfo: Flow<Boolean>
    val showMultiplayerOnlineInfo: Flow<Boolean>
    val showMultiplayerChronicsInfo: Flow<Boolean>

    suspend fun setUserId(value: Int)
    suspend fun setStand(value: Int)
    suspend fun setChronicsCompleted(value: List<Int>)
    suspend fun upTokens(value: Int)
    suspend fun setGreetings(value: Boolean)
    suspend fun setDayFromServer(value: Int)
    /**
     * interstitialDownCounter changes only through this pair of argument-less methods, so the step
     * and the reset value are decided by the implementation.
     */
    suspend fun downInterstitialDownCounter()
    suspend fun resetInterstitialDownCounter()
    suspend fun addToOpenedStands(value: List<Int>)
    /**
     * The only mutator taking a nullable value, and what null does is up to the implementation.
     */
    suspend fun upSeriesWin(value: Int?)
    suspend fun setMusicVolume(value: Float)
    suspend fun setTournamentInfo(value: Boolean)
    suspend fun setStandsInfo(value: Boolean)
    suspend fun setEffectsVolume(value: Float)
    suspend fun setVibration(value: Boolean)
    suspend fun setCarousing(value: List<CarousingProvider.Stage>)
    suspend fun setCarousingInfo(value: Boolean)
    suspend fun setRatingInfo(value: Boolean)
    suspend fun setShowMultiplayerOnlineInfo(value: Boolean)
    suspend fun setShowMultiplayerChronicsInfo(value: Boolean)
    suspend fun upReputation(value: Int)
    suspend fun setBestGame(value: Int)
    suspend fun setAvailableLarchick(value: Boolean)
    /**
     * Argument-less up methods carry no amount, so the implementation alone decides how each
     * stored count changes.
     */
    suspend fun upCountCarousingAdsWatched()
    suspend fun upCountCarousingRank()
    suspend fun setAdsType(value: Int)
    suspend fun upCountShopAdsWatched()
    suspend fun upCountOpenedLarchick()
    suspend fun setNickname(value: String)
    suspend fun upGamesPlayed()
    suspend fun upGamesWins()
    suspend fun upGamesDraws()
    suspend fun setVip(value: Boolean)
    suspend fun setTutorial(value: Boolean)
    suspend fun setAdsRewardTimeReset(value: Long)
    suspend fun upFreePivos(value: Int)
    suspend fun upFreeMedovuhas(value: Int)
    suspend fun upFreeSbitens(value: Int)
    suspend fun upUsedPivos()
    suspend fun upUsedMedovuhas()
    suspend fun upUsedSbitens()
    suspend fun setBestWord(value: GameViewModel.Line)
    /**
     * ReviewAndUpdate writes the current time plus its seven-day or one-day timeout through these
     * two setters.
     */
    suspend fun setTimeNextRequestReview(value: Long)
    suspend fun setTimeNextRequestUpdate(value: Long)
    suspend fun upCoins(value: Int)
}
