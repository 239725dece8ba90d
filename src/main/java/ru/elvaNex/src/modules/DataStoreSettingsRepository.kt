/*
 * Stores the player's profile, progress counters, currencies, one-time info flags and settings in
 * a Preferences DataStore, behind the SettingsRepository interface. Each value is read through a
 * Flow mapped from dataStore.data, which substitutes a default when the key is absent. Each value
 * is written by a suspend function that runs one dataStore.edit transaction. Counters read and
 * write inside that same edit block, and DataStore runs edits one after another, so concurrent
 * increments are not lost. Lists and objects are kept as JSON strings through
 * kotlinx.serialization, and JSON that fails to decode becomes a default instead of an error in
 * the flow.
 */
package ru.elvaNex.src.modules

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.game.GameViewModel

/**
 * Holds no cached state of its own: every read goes through the injected dataStore, and every
 * property builds its own pipeline over the same dataStore.data.
 */
class DataStoreSettingsRepository(private val dataStore: DataStore<Preferences>) : SettingsRepository {
    // Every flow falls back to empty preferences when the store cannot be read.
    override val userId = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_ID] ?: 0 }.distinctUntilChanged()
    /**
     * Overwrites the id unconditionally; no check is made against the stored value.
     */
    override suspend fun setUserId(value: Int) { dataStore.edit { it[KEY_ID] = value } }

    override val nickname = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_NICKNAME] ?: "" }.distinctUntilChanged()
    /**
     * Names of length 0 to 2 are dropped without any signal, so setNickname("Ab") leaves the
     * stored nickname as it was, while "Abc" is stored. Until a longer name arrives, the flow
     * above yields "".
     */
    override suspend fun setNickname(value: String) { if (value.length > 2) dataStore.edit { it[KEY_NICKNAME] = value } }

    override val reputation = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_REPUTATION] ?: 0 }.distinctUntilChanged()
    /**
     * Adds value to the stored total, treating an absent key as 0, so a negative value lowers it.
     * For example, a stored 10 followed by upReputation(-3) stores 7.
     */
    override suspend fun upReputation(value: Int) { dataStore.edit { it[KEY_REPUTATION] = (it[KEY_REPUTATION] ?: 0) + value } }

    /**
     * Defaults to true, so on a fresh install the flow reads as enabled until setGreetings(false)
     * is called.
     */
    override val greetings = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_GREETINGS] ?: true }.distinctUntilChanged()
    override suspend fun setGreetings(value: Boolean) { dataStore.edit { it[KEY_GREETINGS] = value } }

    /**
     * The key holds a JSON array of Int. A missing key and malformed JSON both yield an empty
     * list, so collectors cannot tell the two apart. distinctUntilChanged compares lists by
     * equality, so rewriting the same contents does not re-emit.
     */
    override val chronicsCompleted = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { preferences ->
        preferences[KEY_CHRONICS_COMPLETED]?.let { string ->
            try { Json.decodeFromString<List<Int>>(string) } catch (e: SerializationException) { emptyList() }
        } ?: emptyList()
    }.distinctUntilChanged()
    /**
     * Replaces the whole stored list with value; unlike addToOpenedStands, nothing is merged with
     * what was stored.
     */
    override suspend fun setChronicsCompleted(value: List<Int>) { dataStore.edit { it[KEY_CHRONICS_COMPLETED] = Json.encodeToString<List<Int>>(value) } }

    override val gamesPlayed = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_GAMES_PLAYED] ?: 0 }.distinctUntilChanged()
    /**
     * Adds exactly one inside the edit, so two calls started together raise the count by two.
     */
    override suspend fun upGamesPlayed() { dataStore.edit { it[KEY_GAMES_PLAYED] = (it[KEY_GAMES_PLAYED] ?: 0) + 1 } }

    override val gamesWins = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_GAMES_WINS] ?: 0 }.distinctUntilChanged()
    /**
     * Same read-increment-write step as upGamesPlayed, on its own key, so wins and played counts
     * are kept separately.
     */
    override suspend fun upGamesWins() { dataStore.edit { it[KEY_GAMES_WINS] = (it[KEY_GAMES_WINS] ?: 0) + 1 } }

    override val gamesDraws = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_GAMES_DRAWS] ?: 0 }.distinctUntilChanged()
    /**
     * Draws are counted separately from wins and played games; nothing here keeps the three counts
     * consistent with each other.
     */
    override suspend fun upGamesDraws() { dataStore.edit { it[KEY_GAMES_DRAWS] = (it[KEY_GAMES_DRAWS] ?: 0) + 1 } }

    /**
     * True until set, so the info this flag gates shows on a fresh install.
     */
    override val showMultiplayerChronicsInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[SHOW_MULTIPLAYER_CHRONICS_INFO] ?: true }.distinctUntilChanged()
    /**
     * Passing false hides the gated info from then on, because the flow's true default only
     * applies while the key is absent.
     */
    override suspend fun setShowMultiplayerChronicsInfo(value: Boolean) { dataStore.edit { it[SHOW_MULTIPLAYER_CHRONICS_INFO] = value } }

    /**
     * Like the chronics info flag, this reads as true until it is explicitly set.
     */
    override val showMultiplayerOnlineInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[SHOW_MULTIPLAYER_ONLINE_INFO] ?: true }.distinctUntilChanged()
    override suspend fun setShowMultiplayerOnlineInfo(value: Boolean) { dataStore.edit { it[SHOW_MULTIPLAYER_ONLINE_INFO] = value } }

    override val coins = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_COINS] ?: 0 }.distinctUntilChanged()
    /**
     * Adds value to the balance, treating an absent key as 0. For example, 50 coins followed by
     * upCoins(-20) stores 30. The sum is stored as it is.
     */
    override suspend fun upCoins(value: Int) { dataStore.edit { it[KEY_COINS] = (it[KEY_COINS] ?: 0) + value } }

    override val tokens = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_TOKENS] ?: 0 }.distinctUntilChanged()
    /**
     * Same additive rule as upCoins: a positive value credits tokens and a negative value debits
     * them.
     */
    override suspend fun upTokens(value: Int) { dataStore.edit { it[KEY_TOKENS] = (it[KEY_TOKENS] ?: 0) + value } }

    override val freePivos = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_FREE_PIVOS] ?: 0 }.distinctUntilChanged()
    /**
     * Adds value to the free count; the used count is tracked under a separate key by upUsedPivos.
     */
    override suspend fun upFreePivos(value: Int) { dataStore.edit { it[KEY_FREE_PIVOS] = (it[KEY_FREE_PIVOS] ?: 0) + value } }

    override val freeMedovuhas = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_FREE_MEDOVUHAS] ?: 0 }.distinctUntilChanged()
    /**
     * Additive like upFreePivos, on its own key.
     */
    override suspend fun upFreeMedovuhas(value: Int) { dataStore.edit { it[KEY_FREE_MEDOVUHAS] = (it[KEY_FREE_MEDOVUHAS] ?: 0) + value } }

    override val freeSbitens = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_FREE_SBITENS] ?: 0 }.distinctUntilChanged()
    /**
     * Additive like upFreePivos, on its own key.
     */
    override suspend fun upFreeSbitens(value: Int) { dataStore.edit { it[KEY_FREE_SBITENS] = (it[KEY_FREE_SBITENS] ?: 0) + value } }

    override val usedPivos = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_USED_PIVOS] ?: 0 }.distinctUntilChanged()
    /**
     * Counts uses one at a time. It does not touch the free-count key, so the two counters change
     * independently.
     */
    override suspend fun upUsedPivos() { dataStore.edit { it[KEY_USED_PIVOS] = (it[KEY_USED_PIVOS] ?: 0) + 1 } }

    override val usedMedovuhas = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_USED_MEDOVUHAS] ?: 0 }.distinctUntilChanged()
    /**
     * Increments by one, independently of the free-count key.
     */
    override suspend fun upUsedMedovuhas() { dataStore.edit { it[KEY_USED_MEDOVUHAS] = (it[KEY_USED_MEDOVUHAS] ?: 0) + 1 } }

    override val usedSbitens = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_USED_SBITENS] ?: 0 }.distinctUntilChanged()
    /**
     * Increments by one, independently of the free-count key.
     */
    override suspend fun upUsedSbitens() { dataStore.edit { it[KEY_USED_SBITENS] = (it[KEY_USED_SBITENS] ?: 0) + 1 } }

    /**
     * Defaults to true, so the flow reads as enabled until setTutorial(false) is stored.
     */
    override val tutorial =  dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_TUTORIAL] ?: true }.distinctUntilChanged()
    override suspend fun setTutorial(value: Boolean) { dataStore.edit { it[KEY_TUTORIAL] = value } }

    /**
     * Unlike the list flows, the fallback here is null, both when the key is absent and when the
     * stored JSON no longer decodes into GameViewModel.Line.
     */
    override val bestWord = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { preferences ->
        preferences[KEY_BEST_WORD]?.let { string ->
            try { Json.decodeFromString<GameViewModel.Line>(string) } catch (e: SerializationException) { null }
        }
    }.distinctUntilChanged()
    /**
     * Encoded with Line's serializer. A later change to Line's serialized shape that fails
     * decoding turns stored values into null in the flow above.
     */
    override suspend fun setBestWord(value: GameViewModel.Line) { dataStore.edit { it[KEY_BEST_WORD] = Json.encodeToString<GameViewModel.Line>(value) } }

    override val bestGame = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_BEST_GAME] ?: 0 }.distinctUntilChanged()
    /**
     * Overwrites without comparing with the stored value, so deciding whether a game beats the
     * record is up to the caller.
     */
    override suspend fun setBestGame(value: Int) { dataStore.edit { it[KEY_BEST_GAME] = value } }

    /**
     * This info flag and the three after it default to true and change only when their setters are
     * called.
     */
    override val ratingInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_RATING_INFO] ?: true }.distinctUntilChanged()
    override suspend fun setRatingInfo(value: Boolean) { dataStore.edit { it[KEY_RATING_INFO] = value } }

    /**
     * Reads true until setTournamentInfo stores a value.
     */
    override val tournamentInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_TOURNAMENT_INFO] ?: true }.distinctUntilChanged()
    override suspend fun setTournamentInfo(value: Boolean) { dataStore.edit { it[KEY_TOURNAMENT_INFO] = value } }

    /**
     * Reads true until setCarousingInfo stores a value.
     */
    override val carousingInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_CAROUSING_INFO] ?: true }.distinctUntilChanged()
    override suspend fun setCarousingInfo(value: Boolean) { dataStore.edit { it[KEY_CAROUSING_INFO] = value } }

    /**
     * Backed by the key named "stand_info" (see KEY_STANDS_INFO). Reads true until set.
     */
    override val standsInfo = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_STANDS_INFO] ?: true }.distinctUntilChanged()
    override suspend fun setStandsInfo(value: Boolean) { dataStore.edit { it[KEY_STANDS_INFO] = value } }

    /**
     * Reads 0 until a value is stored; the setter overwrites without comparing.
     */
    override val dayFromServer = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_DAY_FROM_SERVER] ?: 0 }.distinctUntilChanged()
    override suspend fun setDayFromServer(value: Int) { dataStore.edit { it[KEY_DAY_FROM_SERVER] = value } }

    /**
     * Reads 0 until the first upSeriesWin call.
     */
    override val seriesWin = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_SERIES_WIN] ?: 0 }.distinctUntilChanged()
    // A null value (a win) grows the series by one, otherwise the value replaces it (0 resets).
    override suspend fun upSeriesWin(value: Int?) { dataStore.edit { it[KEY_SERIES_WIN] = value ?: ((it[KEY_SERIES_WIN] ?: 0) + 1) } }

    /**
     * Stored as a JSON array of CarousingProvider.Stage. An absent key or undecodable JSON yields
     * an empty list.
     */
    override val carousing = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { preferences ->
        preferences[KEY_CAROUSING]?.let { string ->
            try { Json.decodeFromString<List<CarousingProvider.Stage>>(string) } catch (e: SerializationException) { emptyList() }
        } ?: emptyList()
    }.distinctUntilChanged()
    /**
     * Replaces the whole stage list in one edit; nothing is merged with the previous stages.
     */
    override suspend fun setCarousing(value: List<CarousingProvider.Stage>) { dataStore.edit { it[KEY_CAROUSING] = Json.encodeToString<List<CarousingProvider.Stage>>(value) } }

    /**
     * Reads 0 until setAdsType stores a value.
     */
    override val adsType = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_ADS_TYPE] ?: 0 }.distinctUntilChanged()
    override suspend fun setAdsType(value: Int) { dataStore.edit { it[KEY_ADS_TYPE] = value } }

    /**
     * Unlike the info flags, this defaults to false.
     */
    override val availableLarchick = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_AVAILABLE_LARCHICK] ?: false }.distinctUntilChanged()
    override suspend fun setAvailableLarchick(value: Boolean) { dataStore.edit { it[KEY_AVAILABLE_LARCHICK] = value } }

    /**
     * Defaults to false, so vibration reads as off on a fresh install.
     */
    override val vibration = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_VIBRATION] ?: false }.distinctUntilChanged()
    override suspend fun setVibration(value: Boolean) { dataStore.edit { it[KEY_VIBRATION] = value } }

    /**
     * When nothing is stored, the selected stand is StandsProvider.default.id, read each time the
     * flow maps.
     */
    override val stand = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_STAND] ?: StandsProvider.default.id }.distinctUntilChanged()
    override suspend fun setStand(value: Int) { dataStore.edit { it[KEY_STAND] = value } }

    /**
     * Both an absent key and malformed JSON fall back to a one-element list holding the default
     * stand's id. A stored, valid list is returned as it is, even if it lacks that id.
     */
    override val openedStands = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { preferences ->
        preferences[KEY_OPENED_STANDS]?.let { string ->
            try { Json.decodeFromString<List<Int>>(string) } catch (e: SerializationException) { listOf(StandsProvider.default.id) }
        } ?: listOf(StandsProvider.default.id)
    }.distinctUntilChanged()
    /**
     * Merges into the stored list instead of replacing it, with the read and the write inside one
     * edit, so merges started together are applied one after another.
     */
    override suspend fun addToOpenedStands(value: List<Int>) {
        dataStore.edit {
            // Uses the same fallback as the openedStands flow, appends value, and keeps only the
            // first occurrence of each id. For example, a stored [1, 4] plus [4, 7] stores [1, 4,
            // 7]. If the stored JSON is malformed, the result starts from the default id, and the
            // earlier entries are replaced.
            it[KEY_OPENED_STANDS] = ((it[KEY_OPENED_STANDS]?.let { string ->
                try { Json.decodeFromString<List<Int>>(string) } catch (e: SerializationException) { listOf(StandsProvider.default.id) }
            } ?: listOf(StandsProvider.default.id)) + value).distinct().let { serialize ->
                Json.encodeToString<List<Int>>(serialize)
            }
        }
    }

    /**
     * Reads 0 until the first increment; each upCountCarousingRank call adds exactly one.
     */
    override val countCarousingRank = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_COUNT_CAROUSING_RANK] ?: 0 }.distinctUntilChanged()
    override suspend fun upCountCarousingRank() { dataStore.edit { it[KEY_COUNT_CAROUSING_RANK] = (it[KEY_COUNT_CAROUSING_RANK] ?: 0) + 1 } }

    /**
     * Reads 0 until the first increment; each call adds exactly one.
     */
    override val countOpenedLarchick = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_COUNT_OPENED_LARCHICK] ?: 0 }.distinctUntilChanged()
    override suspend fun upCountOpenedLarchick() { dataStore.edit { it[KEY_COUNT_OPENED_LARCHICK] = (it[KEY_COUNT_OPENED_LARCHICK] ?: 0) + 1 } }

    /**
     * Defaults to 1f. The setter stores the given Float without any clamping in this code.
     */
    override val musicVolume = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_MUSIC_VOLUME] ?: 1f }.distinctUntilChanged()
    override suspend fun setMusicVolume(value: Float) { dataStore.edit { it[KEY_MUSIC_VOLUME] = value } }

    /**
     * Defaults to 1f, the same as musicVolume, and is stored without clamping.
     */
    override val effectsVolume = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_EFFECTS_VOLUME] ?: 1f }.distinctUntilChanged()
    override suspend fun setEffectsVolume(value: Float) { dataStore.edit { it[KEY_EFFECTS_VOLUME] = value } }

    /**
     * A Long that reads 0L until set; the setter overwrites without comparing.
     */
    override val adsRewardTimeReset = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_ADS_REWARD_TIME_RESET] ?: 0L }.distinctUntilChanged()
    override suspend fun setAdsRewardTimeReset(value: Long) { dataStore.edit { it[KEY_ADS_REWARD_TIME_RESET] = value } }

    /**
     * Defaults to false until setVip stores a value.
     */
    override val vip =  dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_VIP] ?: false }.distinctUntilChanged()
    override suspend fun setVip(value: Boolean) { dataStore.edit { it[KEY_VIP] = value } }

    /**
     * The flow's default of 5 matches the base used by downInterstitialDownCounter, so before any
     * write the flow shows 5 and the first decrement stores 4.
     */
    override val interstitialDownCounter = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_INTERSTITIAL_DOWN_COUNTER] ?: 5 }.distinctUntilChanged()
    /**
     * An absent counter counts from 5, so the first call stores 4. There is no lower bound, and
     * each call lowers the value by one more.
     */
    override suspend fun downInterstitialDownCounter() { dataStore.edit { it[KEY_INTERSTITIAL_DOWN_COUNTER] = (it[KEY_INTERSTITIAL_DOWN_COUNTER] ?: 5) - 1 } }
    /**
     * After an interstitial the countdown restarts from 3, overwriting whatever is stored.
     */
    override suspend fun resetInterstitialDownCounter() { dataStore.edit { it[KEY_INTERSTITIAL_DOWN_COUNTER] = 3 } }

    /**
     * Reads 0 until the first increment; each call adds exactly one.
     */
    override val countCarousingAdsWatched = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_COUNT_CAROUSING_ADS_WATCHED] ?: 0 }.distinctUntilChanged()
    override suspend fun upCountCarousingAdsWatched() { dataStore.edit { it[KEY_COUNT_CAROUSING_ADS_WATCHED] = (it[KEY_COUNT_CAROUSING_ADS_WATCHED] ?: 0) + 1 } }

    /**
     * Kept separately from the carousing ad count, under its own key.
     */
    override val countShopAdsWatched = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_COUNT_SHOP_ADS_WATCHED] ?: 0 }.distinctUntilChanged()
    override suspend fun upCountShopAdsWatched() { dataStore.edit { it[KEY_COUNT_SHOP_ADS_WATCHED] = (it[KEY_COUNT_SHOP_ADS_WATCHED] ?: 0) + 1 } }

    /**
     * A Long that reads 0L until setTimeNextRequestReview stores a value.
     */
    override val timeNextRequestReview = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_TIME_NEXT_REQUEST_REVIEW] ?: 0L }.distinctUntilChanged()
    override suspend fun setTimeNextRequestReview(value: Long) { dataStore.edit { it[KEY_TIME_NEXT_REQUEST_REVIEW] = value } }

    /**
     * A Long that reads 0L until set; this code does no comparison against the current time.
     */
    override val timeNextRequestUpdate = dataStore.data.catch { if (it is IOException) emit(emptyPreferences()) else throw it }.map { it[KEY_TIME_NEXT_REQUEST_UPDATE] ?: 0L }.distinctUntilChanged()
    override suspend fun setTimeNextRequestUpdate(value: Long) { dataStore.edit { it[KEY_TIME_NEXT_REQUEST_UPDATE] = value } }

    /**
     * The string names are the identity of the data on disk, so renaming one makes its earlier
     * value read as absent and fall back to the default. Every name here is distinct, so no two
     * properties share a stored entry.
     */
    companion object {
        val KEY_ID = intPreferencesKey("user_id")
        val KEY_NICKNAME = stringPreferencesKey("nickname")
        val KEY_REPUTATION = intPreferencesKey("reputation")
        val KEY_GREETINGS = booleanPreferencesKey("greetings")
        /**
         * A string key whose content is JSON, decoded as List<Int> in both chronicsCompleted and
         * setChronicsCompleted.
         */
        val KEY_CHRONICS_COMPLETED = stringPreferencesKey("chronics_completed")
        val KEY_GAMES_PLAYED = intPreferencesKey("games_played")
        val KEY_GAMES_WINS = intPreferencesKey("games_wins")
        val KEY_GAMES_DRAWS = intPreferencesKey("games_draws")
        val SHOW_MULTIPLAYER_CHRONICS_INFO = booleanPreferencesKey("show_multiplayer_chronics_info")
        val SHOW_MULTIPLAYER_ONLINE_INFO = booleanPreferencesKey("show_multiplayer_online_info")
        val KEY_COINS = intPreferencesKey("coins")
        val KEY_TOKENS = intPreferencesKey("tokens")
        val KEY_FREE_PIVOS = intPreferencesKey("free_pivos")
        val KEY_FREE_MEDOVUHAS = intPreferencesKey("free_medovuhas")
        val KEY_FREE_SBITENS = intPreferencesKey("free_sbitens")
        val KEY_USED_PIVOS = intPreferencesKey("used_pivos")
        val KEY_USED_MEDOVUHAS = intPreferencesKey("used_medovuhas")
        val KEY_USED_SBITENS = intPreferencesKey("used_sbitens")
        val KEY_TUTORIAL = booleanPreferencesKey("tutorial")
        /**
         * Holds a JSON-encoded GameViewModel.Line and not a plain word string.
         */
        val KEY_BEST_WORD = stringPreferencesKey("best_word")
        val KEY_BEST_GAME = intPreferencesKey("best_game")
        val KEY_RATING_INFO = booleanPreferencesKey("rating_info")
        val KEY_TOURNAMENT_INFO = booleanPreferencesKey("tournament_info")
        val KEY_CAROUSING_INFO = booleanPreferencesKey("carousing_info")
        /**
         * The stored name is "stand_info", not "stands_info", and renaming it would reset the flag
         * to its true default.
         */
        val KEY_STANDS_INFO = booleanPreferencesKey("stand_info")
        val KEY_DAY_FROM_SERVER = intPreferencesKey("day_from_server")
        val KEY_SERIES_WIN = intPreferencesKey("series_win")
        /**
         * Holds a JSON array of CarousingProvider.Stage.
         */
        val KEY_CAROUSING = stringPreferencesKey("carousing")
        val KEY_ADS_TYPE = intPreferencesKey("ads_type")
        val KEY_AVAILABLE_LARCHICK = booleanPreferencesKey("available_larchick")
        val KEY_VIBRATION = booleanPreferencesKey("vibration")
        val KEY_STAND = intPreferencesKey("stand")
        /**
         * Holds a JSON array of stand ids, read by openedStands and merged by addToOpenedStands.
         */
        val KEY_OPENED_STANDS = stringPreferencesKey("opened_stands")
        val KEY_COUNT_CAROUSING_RANK = intPreferencesKey("count_carousing_rank")
        val KEY_COUNT_OPENED_LARCHICK = intPreferencesKey("count_opened_larchick")
        val KEY_MUSIC_VOLUME = floatPreferencesKey("music_volume")
        val KEY_EFFECTS_VOLUME = floatPreferencesKey("effects_volume")
        val KEY_ADS_REWARD_TIME_RESET = longPreferencesKey("ads_reward_time_reset")
        val KEY_VIP = booleanPreferencesKey("vip")
        /**
         * Holds plain Int values written only by the down and reset methods; the stored value can
         * go below zero.
         */
        val KEY_INTERSTITIAL_DOWN_COUNTER = intPreferencesKey("interstitial_down_counter")
        val KEY_COUNT_CAROUSING_ADS_WATCHED = intPreferencesKey("count_carousing_ads_watched")
        val KEY_COUNT_SHOP_ADS_WATCHED = intPreferencesKey("count_shop_ads_watched")
        val KEY_TIME_NEXT_REQUEST_REVIEW = longPreferencesKey("time_next_request_review")
        val KEY_TIME_NEXT_REQUEST_UPDATE = longPreferencesKey("time_next_request_update")
    }
}
