package ru.elvaNex.src.game

import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.elvaNex.src.app
import ru.elvaNex.src.clearSettings
import ru.elvaNex.src.game.GamePlay.gameViewModel
import ru.elvaNex.src.game.GameViewModel.DialogState
import ru.elvaNex.src.game.GameViewModel.GameRegim
import ru.elvaNex.src.game.GameViewModel.SoundTypes
import ru.elvaNex.src.idle
import ru.elvaNex.src.waitUntil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * G4: a round's actions on GameViewModel as GameViewModelFactory builds it. The tutorial regim is played: it
 * needs no server and deals the fixed letters "словоарбне" under the mood "Диалоги о рыбалке" (р, ы, б, а x2).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundActionsTest {
    private val settings get() = app.appContainer.settingsRepository
    private val stores = mutableListOf<ViewModelStore>()
    private val collectors = mutableListOf<Job>()

    @Before
    fun setUp() {
        app.clearSettings()
    }

    @After
    fun tearDown() {
        collectors.forEach { it.cancel() }
        stores.forEach { it.clear() }
        idle()
    }

    /** A tutorial game at its first round, the opening dialog closed, with the sounds it plays from here on. */
    private fun game(): Pair<GameViewModel, List<SoundTypes>> {
        val vm = app.gameViewModel(ViewModelStore().also { stores += it }, GameRegim.Tutorial)
        waitUntil("game ready") { vm.dialog.value == DialogState.Tutorial(step = 0) }
        vm.hideDialog()
        val sounds = CopyOnWriteArrayList<SoundTypes>()
        collectors += CoroutineScope(Dispatchers.Unconfined).launch { vm.eventSound.collect { sounds += it } }
        return vm to sounds
    }

    private fun GameViewModel.used() = content.value.usedLetters.joinToString("") { it.char.toString() }

    /** Taps the offered letters of [word] in order. */
    private fun GameViewModel.pick(word: String) {
        for (ch in word) {
            addLetterToUsed(content.value.availableLetters.first { !it.selected && it.char == ch }.ind)
            idle(1)
        }
        waitUntil("$word picked") { used().endsWith(word) }
    }

    /**
     * The line's score by the rules read in GameViewModel: letter points by group (аоеинт 1, кврлсм 2, зухгбдп 3,
     * яфцшжчь 4, юйщыэъ 5), doubled for the mood's letters, times 2 or 3 on an x2 (mod 1) or x3 (mod 2) cell; the
     * whole word doubled when a letter stands on the word x2 cell (mod 3). A word longer than the line scores 0.
     */
    private fun expectedScore(line: GameViewModel.Line, word: String): Int {
        if (word.length > line.letters.size) return 0
        val groups = listOf("аоеинт", "кврлсм", "зухгбдп", "яфцшжчь", "юйщыэъ")
        val cells = line.letters.take(word.length).zip(word.toList())
        val sum = cells.sumOf { (cell, ch) ->
            (groups.indexOfFirst { ch in it } + 1) * (if (ch in "рыба") 2 else 1) * when (cell.mod) { 1 -> 2; 2 -> 3; else -> 1 }
        }
        return sum * if (cells.any { it.first.mod == 3 }) 2 else 1
    }

    private fun GameViewModel.assertLinesShow(word: String) = content.value.players[0].lines.forEach { line ->
        val fits = word.length <= line.letters.size
        assertEquals("line ${line.ind}", (if (fits) word else "") to expectedScore(line, word), line.word to line.score)
    }

    /**
     * Picked letters that make a dictionary word show it, with its score, on every open line it fits (four-cell
     * lines hold no five-letter word); letters that make no word score 0 everywhere; a tapped used letter goes
     * back, the return button takes all back; writing a line adds its score and the next round deals new letters.
     */
    @Test
    fun pickedWordScoresByTheLineRulesAndIsWritten() {
        val (vm, sounds) = game()
        vm.pick("слово")
        vm.assertLinesShow("слово")
        assertEquals(listOf(0, 0), vm.content.value.players[0].lines.take(2).map { it.score })

        val л = vm.content.value.usedLetters[1]
        vm.returnLetterToAvailabled(л.ind)
        waitUntil("л returned") { vm.used() == "слово".removeRange(1, 2) }
        assertTrue(vm.content.value.availableLetters.none { it.ind == л.ind && it.selected })
        vm.assertLinesShow("")
        vm.returnLetterToAvailabled(null)
        waitUntil("all returned") { vm.used().isEmpty() && vm.content.value.availableLetters.none { it.selected } }

        vm.pick("рсаб")
        vm.assertLinesShow("")
        vm.returnLetterToAvailabled(null)
        waitUntil("all returned") { vm.used().isEmpty() }

        vm.pick("барс")
        vm.assertLinesShow("барс")
        val line = vm.content.value.players[0].lines[5]
        vm.writeWord(5)
        waitUntil("round 2") { vm.content.value.round == 2 && !vm.content.value.interfaceBlocked }
        val after = vm.content.value
        assertEquals(line.score, after.players[0].score)
        assertTrue(after.players[0].lines[5].let { it.complete && it.word == "барс" && it.letters.all { l -> l.complete } })
        assertTrue(after.usedLetters.isEmpty() && after.availableLetters.none { it.selected })
        // All ten letters dealt anew (the first deal was the first flip).
        assertTrue(after.availableLetters.all { it.flipNonce == 2 })
        for (s in listOf(SoundTypes.LetterClick, SoundTypes.ReturnLetters, SoundTypes.WriteWord, SoundTypes.RefreshLetters))
            assertTrue("$s", s in sounds)
    }

    /**
     * Refresh spends a substitution and gives each unpicked letter one it did not show before, leaving picked ones;
     * with none left it does nothing.
     */
    @Test
    fun refreshSpendsASubstitutionAndChangesUnpickedLetters() {
        val (vm, sounds) = game()
        vm.pick("с")
        for (left in listOf(1, 0)) {
            val before = vm.content.value.availableLetters
            vm.refreshAvailabled()
            waitUntil("refreshed") { vm.content.value.substitutions == left && !vm.content.value.interfaceBlocked }
            val after = vm.content.value.availableLetters
            assertEquals(before[0], after[0])
            val old = before.drop(1).map { it.char }
            assertTrue(after.drop(1).all { it.char !in old && !it.selected })
        }
        assertEquals(2, sounds.count { it == SoundTypes.RefreshLetters })
        val before = vm.content.value
        vm.refreshAvailabled()
        idle(10)
        assertEquals(before, vm.content.value)
        assertEquals(2, sounds.count { it == SoundTypes.RefreshLetters })
    }

    /**
     * Each drink on the menu, paid with coins (one order per game): Пиво gives a substitution, Медовуха the letter
     * chosen in its dialog, Сбитень picks a scoring word; a free drink is spent before coins.
     */
    @Test
    fun eachDrinkOrderChangesLettersAndCoins() {
        runBlocking { settings.upCoins(100) }
        var coins = 100
        fun order(ind: Int, free: Int = 0): Triple<GameViewModel, List<SoundTypes>, GameViewModel.Content> {
            val (vm, sounds) = game()
            collectors += CoroutineScope(Dispatchers.Unconfined).launch { vm.coins.collect {} }
            collectors += CoroutineScope(Dispatchers.Unconfined).launch { vm.uiStateOrder.collect {} }
            waitUntil("coins and menu shown") { vm.coins.value == coins && vm.uiStateOrder.value.items[ind].free == free }
            val menu = vm.uiStateOrder.value
            assertEquals(listOf("Пиво", "Медовуха", "Сбитень"), menu.items.map { it.title })
            assertEquals(0 to 1, menu.used to menu.limit)
            val before = vm.content.value
            val item = menu.items[ind]
            vm.showDialog(DialogState.Order(), true)
            vm.buy(item)
            if (item.free == 0) coins -= item.cost
            waitUntil("${item.title} paid") { vm.uiStateOrder.value.used == 1 && vm.coins.value == coins }
            assertTrue(SoundTypes.Drink in sounds)
            return Triple(vm, sounds, before)
        }

        val (pivo, _, p0) = order(0)
        waitUntil("substitution added") { pivo.content.value.substitutions == p0.substitutions + 1 }
        waitUntil("usedPivos counted") { runBlocking { settings.usedPivos.first() } == 1 }

        val (medovuha, _, m0) = order(1)
        waitUntil("letter dialog") { medovuha.dialog.value is DialogState.SelectLetter }
        medovuha.selectedLetter('ъ')
        val changed = medovuha.content.value.availableLetters.filter { it !in m0.availableLetters }
        assertEquals(listOf('ъ' to 5), changed.map { it.char to it.score })
        waitUntil("usedMedovuhas counted") { runBlocking { settings.usedMedovuhas.first() } == 1 }

        val (sbiten, _, _) = order(2)
        waitUntil("word picked") { sbiten.used().isNotEmpty() }
        val dictionary = runBlocking { app.appContainer.assetsRepository.dictionary() }
        assertTrue(sbiten.used() in dictionary)
        assertTrue(sbiten.content.value.players[0].lines.any { it.word == sbiten.used() && it.score > 0 })
        waitUntil("usedSbitens counted") { runBlocking { settings.usedSbitens.first() } == 1 }

        runBlocking { settings.upFreePivos(1) }
        val (free, _, f0) = order(0, free = 1)
        waitUntil("free one spent") { runBlocking { settings.freePivos.first() } == 0 }
        waitUntil("free substitution") { free.content.value.substitutions == f0.substitutions + 1 }
    }
}
