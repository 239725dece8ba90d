/*
 * Exposes stored settings from the repository as StateFlows and offers methods that write them
 * back, for a developer screen. Each flow is built with stateIn in viewModelScope. Until the
 * repository first emits, it shows a fixed initial value. Upstream collection stops 5 seconds
 * after the last subscriber leaves. Each write method launches its own coroutine in viewModelScope
 * and returns at once, so callers never wait for the write. Pending writes are cancelled when the
 * ViewModel is cleared.
 */
package ru.elvaNex.src.develop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.elvaNex.src.auxiliary.CarousingProvider
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.SettingsRepository

class DevelopDataStoreViewModel(
    private val settingsRepo: SettingsRepository,
    private val onlineProvider: OnlineProvider,
) : ViewModel() {
    /**
     * The 5000 ms grace keeps the repository subscription alive across short gaps with no
     * collector, so it isn't restarted each time. Until the first stored value arrives, readers
     * see 0.
     */
    val coins = settingsRepo.coins
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val tokens = settingsRepo.tokens
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val freePivos = settingsRepo.freePivos
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val freeMedovuhas = settingsRepo.freeMedovuhas
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val freeSbitens = settingsRepo.freeSbitens
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Flag flows start as true, so a subscriber's first value may be true even when the stored
     * value is false.
     */
    val greetings = settingsRepo.greetings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val tutorial = settingsRepo.tutorial
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val ratingInfo = settingsRepo.ratingInfo
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val tournamentInfo = settingsRepo.tournamentInfo
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val carousingInfo = settingsRepo.carousingInfo
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val standsInfo = settingsRepo.standsInfo
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Starts as an empty list until the stored list is emitted.
     */
    val chronicsCompleted = settingsRepo.chronicsCompleted
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), listOf<Int>())

    val vip = settingsRepo.vip
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)


    /**
     * The value goes straight to the repository, which decides how it combines with the stored
     * count. Separate calls run as separate coroutines, and this class imposes no ordering between
     * them.
     */
    fun upCoins(value: Int) {
        viewModelScope.launch { settingsRepo.upCoins(value) }
    }

    fun upTokens(value: Int) {
        viewModelScope.launch { settingsRepo.upTokens(value) }
    }


    fun upFreePivos(value: Int) {
        viewModelScope.launch { settingsRepo.upFreePivos(value) }
    }

    fun upFreeMedovuhas(value: Int) {
        viewModelScope.launch { settingsRepo.upFreeMedovuhas(value) }
    }

    fun upFreeSbitens(value: Int) {
        viewModelScope.launch { settingsRepo.upFreeSbitens(value) }
    }

    fun setGreetings(value: Boolean) {
        viewModelScope.launch { settingsRepo.setGreetings(value) }
    }

    fun setTutorial(value: Boolean) {
        viewModelScope.launch { settingsRepo.setTutorial(value) }
    }

    fun setRatingInfo(value: Boolean) {
        viewModelScope.launch { settingsRepo.setRatingInfo(value) }
    }

    fun setTournamentInfo(value: Boolean) {
        viewModelScope.launch { settingsRepo.setTournamentInfo(value) }
    }

    fun setCarousingInfo(value: Boolean) {
        viewModelScope.launch { settingsRepo.setCarousingInfo(value) }
    }

    fun setStandsInfo(value: Boolean) {
        viewModelScope.launch { settingsRepo.setStandsInfo(value) }
    }

    fun setVip(value: Boolean) {
        viewModelScope.launch { settingsRepo.setVip(value) }
    }

    /**
     * Stores an empty list, so chronicsCompleted will emit an empty list once the repository
     * reflects the write.
     */
    fun clearChronics() {
        viewModelScope.launch { settingsRepo.setChronicsCompleted(listOf()) }
    }

    /**
     * Always passes the fixed amount 100 to the provider, together with the repository.
     */
    fun upCarousing() {
        viewModelScope.launch { CarousingProvider.up(settingsRepo, 100) }
    }

    // Simulates the start of a new day: resets carousing and makes the larchick available again
    fun newDay() {
        // Both steps share one coroutine, so the larchick flag is set only after reset returns. If
        // reset throws, the flag is not set.
        viewModelScope.launch {
            CarousingProvider.reset(settingsRepo)
            settingsRepo.setAvailableLarchick(true)
        }
    }

    fun newLarchick() {
        viewModelScope.launch { settingsRepo.setAvailableLarchick(true) }
    }

    /**
     * Sends the ids of every stand in StandsProvider.stands to the repository in a single call.
     */
    fun openAllStands() {
        viewModelScope.launch {
            val stands = StandsProvider.stands
            settingsRepo.addToOpenedStands(stands.map { it.id })
        }
    }



}
