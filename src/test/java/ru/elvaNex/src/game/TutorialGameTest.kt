/*
 * Plays a tutorial game under Robolectric from its first dialog to the new-stand reward. The view
 * model is built in a local ViewModelStore, and the test answers each tutorial dialog. It spells
 * one word by hand in round 1, then lets writeBestWord play every later round from the asset
 * dictionary. At the end it checks the end-game data, the score, the interstitial counter and that
 * newStand stores one stand the player had not opened.
 */
package ru.elvaNex.src.game

import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.elvaNex.src.app
import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.game.GamePlay.gameViewModel
import ru.elvaNex.src.game.GamePlay.waitRoundDone
import ru.elvaNex.src.game.GamePlay.writeBestWord
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.idle
import ru.elvaNex.src.waitUntil

/** G1: the tutorial game, GameViewModel as GameViewModelFactory builds it for GameActivity.launchTutorial. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TutorialGameTest {
    private val settings get() = app.appContainer.settingsRepository
    /**
     * Owns the view model built in the test, so tearDown can end it by clearing the store.
     */
    private val store = ViewModelStore()

    @After
    fun tearDown() {
        // Clearing calls onCleared on the stored view model and cancels its viewModelScope, so no
        // game work runs on into the next test.
        store.clear()
        idle()
    }

    /**
     * The fixed letters "словоарбне" under the tutorial mood; step 0 at the start, step 2 once a word scores in
     * round 1, steps 3-5 at the start of rounds 2-4; after six rounds the result, and its button gives a stand
     * the player had not opened.
     */
    @Test
    fun tutorialGoesThroughItsStepsToANewStand() {
        // Restores first-run settings: only the default stand is opened, and the interstitial
        // counter starts at 5.
        app.clearSettings()
        val vm = app.gameViewModel(store, GameRegim.Tutorial)
        waitUntil("step 0") { vm.dialog.value == DialogState.Tutorial(step = 0) }
        val start = vm.content.value
        assertEquals("словоарбне", start.availableLetters.joinToString("") { it.char.toString() })
        assertEquals(MoodProvider.tutorialMood to 1, start.mood to start.players.size)
        vm.hideDialog()

        for (ch in "слово") {
            // Takes the first unselected tile with the letter. The second "о" of "слово" therefore
            // takes the other "о" tile, not the one already used.
            vm.addLetterToUsed(vm.content.value.availableLetters.first { !it.selected && it.char == ch }.ind)
            // Lets each tap apply before the next lookup reads availableLetters.
            idle(1)
        }
        waitUntil("step 2") { vm.dialog.value == DialogState.Tutorial(step = 2) }
        vm.hideDialog()
        vm.writeWord(2)

        val dictionary = runBlocking { app.appContainer.assetsRepository.dictionary() }
        // Rounds 2 to 6 follow the hand-played round 1, six rounds in all. Each pass first waits
        // for the previous round to finish.
        for (round in 2..6) {
            waitRoundDone(vm, round - 1)
            // Round 2 shows step 3, round 3 step 4 and round 4 step 5. Rounds 5 and 6 map to null
            // and must show no dialog.
            val step = mapOf(2 to 3, 3 to 4, 4 to 5)[round]
            if (step == null) assertNull(vm.dialog.value)
            else {
                waitUntil("step $step") { vm.dialog.value == DialogState.Tutorial(step = step) }
                vm.hideDialog()
            }
            vm.writeBestWord(dictionary)
        }
        waitUntil("result") { vm.dialog.value is DialogState.EndGame }
        val score = vm.content.value.players[0].score
        assertEquals(
            GameViewModel.EndGameData(score, 0, GameRegim.Tutorial, 0, null, GameViewModel.EndGameTypes.EndGame),
            (vm.dialog.value as DialogState.EndGame).data
        )
        // The reported score must equal the sum of the scores of the player's written lines.
        assertEquals(vm.content.value.players[0].lines.sumOf { it.score }, score)
        // The counter falls from the cleared value of 5 by one ended game.
        assertEquals(4, runBlocking { settings.interstitialDownCounter.first() })

        // Snapshot of the opened stands, taken before newStand so the new stand can be told apart.
        val before = runBlocking { settings.openedStands.first() }
        vm.newStand()
        waitUntil("new stand") { vm.dialog.value is DialogState.NewStand }
        val stand = (vm.dialog.value as DialogState.NewStand).standId
        assertFalse(stand in before)
        // Compared as sets, so the order the store keeps does not matter, only that exactly one
        // stand was added.
        assertEquals((before + stand).toSet(), runBlocking { settings.openedStands.first() }.toSet())
    }
}
