package ru.elvaNex.src.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {
    val gameRegim : GameRegim
    private var dictionary: List<String>
    private val _content: MutableStateFlow<Content>
    private val content: StateFlow<Content>
    val availableLetters: StateFlow<List<LetterFromSet>>
    val usedLetters: StateFlow<List<LetterFromSet>>
    private val player1: StateFlow<Player>
    private val _eventSound: MutableSharedFlow<SoundTypes>

    private var tutorialStep2Showed = false

    fun returnLetterToAvailabled(indLetter: Int?){
        // While the interface is blocked, input is dropped silently, without a sound.
        if(_content.value.interfaceBlocked) return
        // A null index returns every used letter, so it gets the bulk sound instead of a single
        // click.
        if(indLetter == null) _eventSound.tryEmit(SoundTypes.ReturnLetters) else _eventSound.tryEmit(SoundTypes.LetterClick)
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    returnLetterToAvailableTemp(content2, indLetter)
                }
                // Tutorial: show step 2 once in round 1, as soon as a line of the first player scores
                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    // Set once, so step 2 appears at most once per view model.
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2, situation = 1), true)
                }
            }
            catch (e: Exception){
                // Any failure while changing the state ends the game.
                endGame(null)
            }
        }
    }
    fun addLetterToUsed(id: Int){
        if(_content.value.interfaceBlocked) return
        viewModelScope.launch {
            try{
                _content.update{ content2 ->
                    if(content2.usedLetters.size != 7){
                        val availableLetters = content2.availableLetters.map { letter ->
                            if (letter.ind == id) {
                                // An already selected letter leaves the state unchanged
                                if (letter.selected) {
                                    return@update content2
                                }
                                letter.copy(selected = true)
                            } else {
                                letter
                            }
                        }
                        // If no available letter has this id, first() throws and the game ends
                        // through the catch below.
                        val usedLetters = content2.usedLetters + availableLetters.first { it.ind == id }.copy()
                        var word = usedLetters.map {it.char.toString()}.joinToString("")
                        // A sequence not in the dictionary is scored as an empty word, so the
                        // player's lines are recomputed on every change.
                        if(!dictionary.contains(word)) word = ""

                        val player = applyWordTemp(word, content2.players[0], null, content2.mood, content2.round)
                        _eventSound.tryEmit(SoundTypes.LetterClick)
                        content2.copy(availableLetters = availableLetters, usedLetters = usedLetters, players = content2.players.map { if (it.ind == 0) player else it })
                    } else {
                        content2
                    }
                }

                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2, situation = 1), true)
                }
            }
            catch (e: Exception){
                endGame(null)
            }
        }
    }
    fun moveUsedLetter (from: Int, to: Int){
        if(_content.value.interfaceBlocked) return
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    val usedLetters = content2.usedLetters.toMutableList().apply { add(to, removeAt(from)) }.toList()
                    var word = usedLetters.map {it.char.toString()}.joinToString("")
                    if(!dictionary.contains(word)) word = ""
                    val player = applyWordTemp(word, content2.players[0], null, content2.mood, content2.round)
                    content2.copy(usedLetters = usedLetters, players = content2.players.map { if (it.ind == 0) player else it })
                }
                if(gameRegim == GameRegim.Tutorial && _content.value.round == 1 && !tutorialStep2Showed && _content.value.players[0].lines.any{ line -> line.score != 0 }){
                    delay(300)
                    tutorialStep2Showed = true
                    showDialog(DialogState.Tutorial(false, step = 2, situation = 1), true)
                }
            }
            catch (e: Exception){
                endGame(null)
            }
        }
    }
    fun refreshAvailabled(){
        // With no substitutions left, nothing happens, not even the refresh sound.
        if(_content.value.substitutions == 0) return
        _eventSound.tryEmit(SoundTypes.RefreshLetters)
        viewModelScope.launch {
            try{
                _content.update { content2 ->
                    content2.copy(
                        substitutions = content2.substitutions - 1,
                        availableLetters =  refreshAvailabledTemp(content2.availableLetters, content2.mood, false, content2.round)
                    )
                }
            }
            catch (e: Exception){
                endGame(null)
            } finally {
                // Runs even after a failure, so the interface always unblocks 500 ms after a
                // refresh.
                delay(500)
                _content.update { content2 ->
                    content2.copy(interfaceBlocked = false)
                }
            }
        }
    }
}
