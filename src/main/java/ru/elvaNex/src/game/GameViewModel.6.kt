package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.elvaNex.src.modules.SettingsRepository

/**
 * Helpers ending in Temp build and return new copies from their arguments and never write to the
 * flows; only confirmAmplifier updates _content.
 */
class GameViewModel : ViewModel() {

    private lateinit var settingsRepo: SettingsRepository
    lateinit var gameRegim: GameRegim

    private lateinit var dictionary: List<String>
    lateinit var _content: MutableStateFlow<Content>

    private lateinit var content: StateFlow<Content>
    lateinit var availableLetters: StateFlow<List<LetterFromSet>>
        private set
    private lateinit var usedLetters: StateFlow<List<LetterFromSet>>
    private lateinit var player1: StateFlow<Player>

    //Events
    private lateinit var _eventTimedMessage: MutableSharedFlow<String>
    private lateinit var _eventSound: MutableSharedFlow<SoundTypes>

    /////////////////////////////// Utils ///////////////////////////////

    //Создает последовательность модами
    private fun randMods(): String {
        //Временный список для получения неповторяющихся долей
        val mods = mutableListOf<String>()
        //Список модов для распределения
        val amounts = arrayListOf(1, 1, 2, 3)
        //Список полей на которые происходит раскидывание
        val allFields = arrayListOf<Int>()
        (0 until 6).forEach {
            // Each field index is added twice and one copy is removed per placed mod, so a line
            // can hold at most two mods.
            allFields.add(it)
            allFields.add(it)
        }
        //Результат в виде строки
        var result = ""
        //Раскидываем моды вплоть до опустошения
        while (amounts.isNotEmpty()) {
            //индекс поля
            val indField = allFields.random()
            //индекс доли
            val ind = (0 until COUNT_LETTERS[indField]).random()

            //Если такой доли еще нет - записываем мод
            if ("$indField$ind" !in mods) {
                //Добавляем мод во временный список
                mods.add("$indField$ind")
                //Удаляем одно вхождение поля из оставшихся
                allFields.remove(indField)
                //Заносим результат записи
                if (result.isNotEmpty()) {
                    result += "_"
                }
                // Each entry is field, cell and mod digits, e.g. "021_351_102_413"; amounts are
                // used in order 1, 1, 2, 3. The three-character format holds only while indices
                // stay single-digit.
                result += "$indField$ind${amounts[0]}"
                //Удаляем использованный мод
                amounts.removeAt(0)
            }
        }
        return result
    }

    //Расставляет моды на доли игроков, mods - строка вида "ABC_DEF", где A - индекс линии, B - индекс доли, C - мод
    private fun addLettersModsTemp(players: List<Player>, mods: String): List<Player> {
        // Entries that are not exactly three characters are dropped, and cells with no matching
        // entry get mod 0.
        val preMods = mods.split("_").filter { it.length == 3 }

        return players.map { player ->
            player.copy(
                lines = player.lines.map { line ->
                    line.copy(
                        letters = line.letters.map { letter ->
                            val prModStr = preMods.find { it.startsWith("${letter.indLine}${letter.ind}") }
                            val prMod = if (prModStr == null) 0 else prModStr.takeLast(1).toInt()
                            letter.copy(
                                mod = prMod
                            )
                        }
                    )
                }
            )
        }
    }

    //Обновляет невыбранные доступные буквы
    private fun refreshAvailabledTemp(
        availableLetters: List<LetterFromSet>,
        mood: Int,
        encodeWord: Boolean,
        round: Int
    ): List<LetterFromSet> {
        //Перемешанный алфавит
        val resetList = ('а'..'я').toList().shuffled()
        //Количество букв для обновления
        var count = 0
        //Если нужно загадать слово - буквы слова идут первыми, иначе берем буквы, которых нет среди невыбранных
        val shuffledList = if (encodeWord) {
            // Only the first of the shuffled candidates is used; [0] throws if the dictionary has
            // no words of length 2 to 4.
            val wordTarget = (dictionary.filter { it.length in 2..4 }
                .shuffled()
                .take(2)[0])
                .toList()
            //Сортируем алфавит так, чтобы буквы слова шли первыми
            val punctuatedList = resetList
                .sortedWith(compareBy<Char> { it !in wordTarget })
            // The sort is stable, so the word's letters come first in shuffled order and the
            // remaining letters stay shuffled.
            count = 10
            punctuatedList
        } else {
            // Without a word, each unselected slot gets a letter that no unselected slot showed
            // before the refresh.
            count = availableLetters.count { !it.selected }
            val mapList = availableLetters
                .filter { !it.selected }
                .map { it.char }
            //Уточненный ассортимент букв
            resetList.filter { it !in mapList }
        }
        //Перемешанный список, готовый для расставления на доли
        var reshuffledList = shuffledList
            .take(count)
            .shuffled()
        if (gameRegim == GameRegim.Tutorial && round == 1 && encodeWord) {
            // The tutorial's first round with a word always deals this fixed set of ten letters.
            reshuffledList = "словоарбне".toList()
        }
        //Индекс расставляемой буквы
        var indReshuffledList = 0

        return availableLetters.map { letter ->
            if (!letter.selected) {
                // Each unselected slot takes the next letter, so the list must be at least as long
                // as the number of unselected slots.
                val char = reshuffledList[indReshuffledList]
                indReshuffledList++
                letter.copy(
                    char = char,
                    cost = getLetterCostDefault(char, 0, mood, round),
                    flipNonce = letter.flipNonce + 1
                )
            } else {
                letter
            }
        }
    }

    //Применяет слово к незаполненным линиям игрока. Если indLine не равно null - применяем слово только к линии с этим индексом
    private fun applyWordTemp(word: String, player: Player, indLine: Int?, mood: Int, round: Int): Player {
        return player.copy(
            lines = player.lines.map { line ->
                if (!line.complete && (indLine == null || line.ind == indLine)) {
                    //Слово, если оно помещается в линию
                    val tWord = if (word.length <= line.letters.size) word else ""
                    //Обновляем буквы
                    val letters = line.letters.map { letter ->
                        //Буква, которую нужно назначить по слову
                        val char = if (tWord.isEmpty() || tWord.length < letter.ind + 1) {
                            // A word longer than the line leaves tWord empty, which clears every
                            // letter. A shorter word fills the first cells: "кот" on a five-cell
                            // line gives к, о, т, null, null.
                            null
                        } else tWord[letter.ind]

                        letter.copy(
                            char = char,
                            cost = getLetterCostDefault(char, letter.mod, mood, round)
                        )
                    }

                    line.copy(
                        word = tWord,
                        score = calcLineScore(tWord, letters, mood),
                        letters = letters
                    )
                } else {
                    line
                }
            }
        )
    }

    //Помечает линию с индексом indLine как записанную и добавляет ее очки к счету игрока
    private fun writeWordTemp(player: Player, indLine: Int): Player {
        // The score is read by list position, but the line is matched by ind below, so this relies
        // on lines[i].ind == i.
        return player.copy(
            score = player.score + player.lines[indLine].score,
            lines = player.lines.map { line ->
                if (line.ind == indLine) {
                    val letters = line.letters.map { letter ->
                        letter.copy(
                            selected = true
                        )
                    }

                    line.copy(
                        complete = true,
                        letters = letters
                    )
                } else {
                    line
                }
            }
        )
    }

    fun returnLetterToAvailableTemp(content: Content, ind: Int?): Content {
        //временный список доступных букв
        var availableLetters = content.availableLetters
            //снимаем выделение с буквы с индексом ind, или со всех букв, если ind равен null
            .map { letter ->
                if (ind == null || letter.ind == ind) {
                    letter.copy(
                        selected = false
                    )
                } else {
                    letter
                }
            }

        //временный список использованных букв
        val usedLetters = content.usedLetters
            //убираем букву с индексом ind, или все буквы, если ind равен null
            .filter { ind != null && it.ind != ind }

        //слово, собранное из оставшихся букв
        val busyWord = usedLetters
            .joinToString("") { it.char.toString() }

        //слово применяется, только если оно есть в словаре
        val word = if (busyWord in dictionary) busyWord else ""
        //Пересчитываем линии первого игрока
        val player = applyWordTemp(
            word,
            content.players[0],
            null,
            content.mood,
            content.round
        )

        val players = content.players.map { p ->
            if (p.ind == 0) {
                player
            } else {
                p
            }
        }

        return content.copy(
            availableLetters = availableLetters,
            usedLetters = usedLetters,
            players = players
        )
    }

    /////////////////////////////// Main ///////////////////////////////

    fun confirmAmplifier(type: OrderTypes) {
        viewModelScope.launch {
            // The sound is emitted for every order type, before its effect.
            _eventSound.tryEmit(SoundTypes.Drink)

            when (type) {
                OrderTypes.Pivo -> _content.update { state ->
                    state.copy(
                        substitutions = state.substitutions + 1
                    )
                }.also {
                    // The counter is raised only after the update finishes.
                    settingsRepo.upUsedPivos()
                }
                OrderTypes.Medovuha -> {
                    showDialog(DialogState.SelectLetter(), true)
                    settingsRepo.upUsedMedovuhas()
                }
                OrderTypes.Sbiten -> {
                    //Список доступных букв
                    val arrLettersAvailable = _content.value.availableLetters.map { it.char }

                    //Список подходящих слов
                    val arrWords = mutableListOf<String>()
                    for (word in dictionary) {
                        // Each word gets a fresh copy, and each matched letter is removed from it,
                        // so a repeated letter needs as many copies among the available letters.
                        val arrLettersAvailableClone = arrLettersAvailable.toMutableList()
                        var wordCorrect = true
                        for (letter in word) {
                            val check = arrLettersAvailableClone.contains(letter)

                            if (check) {
                                arrLettersAvailableClone.remove(letter)
                            } else {
                                wordCorrect = false
                                break
                            }
                        }

                        if (wordCorrect) {
                            arrWords.add(word)
                        }
                    }

                    //Список вероятных слов
                    val sbitenWords = mutableListOf<Pair<String, Int>>()
                    for (validWord in arrWords) {
                        var maxScore = 0
                        for (line in applyWordTemp(
                            validWord,
                            _content.value.players[0],
                            null,
                            _content.value.mood,
                            _content.value.round
                        ).lines) {
                            // A word is worth its best score over the unfinished lines it fits in.
                            // Words scoring 0 everywhere are dropped.
                            if (!line.complete && line.word.isNotEmpty()) {
                                maxScore = maxOf(maxScore, line.score)
                            }
                        }

                        if (maxScore > 0) {
                            sbitenWords.add(Pair(validWord, maxScore))
                        }
                    }

                    if (sbitenWords.isEmpty()) {
                        // When no word is found, the update below still runs and returns every
                        // letter to the available set.
                        _eventTimedMessage.tryEmit("Слова не найдены")
                    }

                    //Случайное слово из 10 лучших по очкам
                    val sbLetters = sbitenWords
                        .sortedByDescending { it.second }
                        .take(10)
                        .randomOrNull()

                    //Возвращаем все буквы и выбираем буквы найденного слова
                    _content.update { state ->
                        var originContent = returnLetterToAvailableTemp(state, null)
                        //Если слова не пусты
                        if (sbitenWords.isNotEmpty() && sbLetters != null) {
                            // This list is created inside the update lambda, so a rerun of the
                            // lambda starts again from an empty list.
                            val selectedLetters = mutableListOf<LetterFromSet>()
                            for (letter in sbLetters.first) {
                                //процесс отбора буквы и перезаписи доступных букв
                                var usedLetter = false
                                val availableLetters = originContent.availableLetters.map { ltr ->
                                    if (!usedLetter) {
                                        // The flag stops the mapping after the first unselected
                                        // matching letter, so each character of the word selects
                                        // exactly one slot.
                                        if (ltr.selected == false && ltr.char == letter) {
                                            usedLetter = true
                                            ltr.copy(
                                                selected = true
                                            ).also { l ->
                                                selectedLetters.add(l.copy())
                                            }
                                        } else {
                                            ltr
                                        }
                                    } else {
                                        ltr
                                    }
                                }

                                originContent = originContent.copy(
                                    availableLetters = availableLetters
                                )
                            }

                            // This is computed from state's first player rather than from
                            // originContent, so the lines cleared by the return step are replaced
                            // here.
                            val player = applyWordTemp(
                                sbLetters.first,
                                state.players[0],
                                null,
                                state.mood,
                                state.round
                            )
                            //заменяем изменения в списке игроков
                            val players =
                                originContent.players.map { p ->
                                    if (p.ind == 0) {
                                        player
                                    } else {
                                        p
                                    }
                                }

                            originContent.copy(
                                availableLetters = originContent.availableLetters,
                                usedLetters = selectedLetters,
                                players = players
                            )
                        } else {
                            originContent
                        }
                    }.also {
                        settingsRepo.upUsedSbitens()
                    }
                }
            }
        }
    }

    /**
     * COUNT_LETTERS is shared by all instances and must be set before randMods runs. randMods
     * reads it by field index 0 to 5.
     */
    companion object {
        //Количество долей в каждой линии
        private lateinit var COUNT_LETTERS: List<Int>
    }

    sealed interface OrderTypes {
        object Pivo: OrderTypes
        object Medovuha: OrderTypes
        object Sbiten: OrderTypes
    } // Типы заказов
}
