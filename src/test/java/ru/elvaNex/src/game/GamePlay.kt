package ru.elvaNex.src.game

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import ru.elvaNex.src.auxiliary.OnlineProvider
import ru.elvaNex.src.idle
import ru.elvaNex.src.modules.App
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.waitUntil

/** Test helpers: build the game's view model as GameActivity does and play rounds through its public actions. */
object GamePlay {
    /** The view model from GameViewModelFactory in [store] (store.clear() is what closing GameActivity does). */
    fun App.gameViewModel(
        store: ViewModelStore, regim: GameViewModel.GameRegim,
        online: OnlineProvider = appContainer.onlineProvider, settings: SettingsRepository = appContainer.settingsRepository
    ): GameViewModel = ViewModelProvider(
        store, GameViewModelFactory(online, settings, appContainer.assetsRepository, regim, appContainer.audioManager)
    )[GameViewModel::class.java]

    /**
     * Picks, as a player would, the dictionary word with the most letter points that the offered letters make and
     * an open line holds, taps its letters in order and writes it on the open line where it scores best (an empty
     * word on the first open line when no word can be made). Returns the line written.
     */
    fun GameViewModel.writeBestWord(dictionary: List<String>): Int {
        val c = content.value
        val maxLen = c.players[0].lines.filter { !it.complete }.maxOf { it.letters.size }
        val best = dictionary.filter { it.length <= maxLen }.mapNotNull { w ->
            val free = c.availableLetters.filter { !it.selected }.toMutableList()
            w.map { ch -> free.firstOrNull { it.char == ch }?.also { free.remove(it) } ?: return@mapNotNull null }
        }.maxByOrNull { letters -> letters.sumOf { it.score } }
        best?.forEach { addLetterToUsed(it.ind); idle(1) }
        waitUntil("letters picked") { content.value.usedLetters.size == (best?.size ?: 0) }
        val line = content.value.players[0].lines.filter { !it.complete }.maxBy { it.score }
        writeWord(line.ind)
        return line.ind
    }

    /** Waits until [vm] has played out the round it is in: the next round is open, or the game has ended. */
    fun waitRoundDone(vm: GameViewModel, round: Int, seconds: Int = 60) = waitUntil("round $round done", seconds) {
        vm.dialog.value is GameViewModel.DialogState.EndGame ||
            (vm.content.value.round == round + 1 && !vm.content.value.interfaceBlocked)
    }
}
