package ru.elvaNex.src.game

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import ru.elvaNex.src.auxiliary.CarousingProvider

internal suspend fun GameViewModel.endGame(type: GameViewModel.EndGameTypes?){
    // A null type shows an error dialog and returns before any stats change.
    if (type == null) {
        showDialog(
            GameViewModel.DialogState.Error(),
            replaceDialog = true
        )
        return
    }

    settingsRepo.downInterstitialDownCounter()

    if (_content.value.regim == GameViewModel.GameRegim.MultiplayerOnline && _content.value.myInd == 1
        && _content.value.rounds.size == 6 && _content.value.players[0].score > 50
    )
        viewModelScope.launch(Dispatchers.IO) {
            endGameBonus()
        }

    val game = when (type) {
        // If the opponent left or timed out, the result is a win whatever the scores. Your own
        // timeout always loses.
        GameViewModel.EndGameTypes.OpponentLeft, GameViewModel.EndGameTypes.OpponentTimeout -> GameViewModel.ResultGame.Win
        GameViewModel.EndGameTypes.Timeout -> GameViewModel.ResultGame.Lose
        GameViewModel.EndGameTypes.EndGame -> {
            when (_content.value.regim) {
                GameViewModel.GameRegim.Singleplayer, GameViewModel.GameRegim.Tutorial -> GameViewModel.ResultGame.None
                GameViewModel.GameRegim.MultiplayerChronics, GameViewModel.GameRegim.MultiplayerOnline -> when {
                    _content.value.players[0].score == _content.value.players[1].score -> GameViewModel.ResultGame.Draw
                    _content.value.players[0].score < _content.value.players[1].score -> GameViewModel.ResultGame.Lose
                    else -> GameViewModel.ResultGame.Win
                }
            }
        }
    }

    // This mutable holder is passed to endGameReputation and also read by the dialog. It stays 0
    // outside multiplayer modes.
    val reputation = Ref.IntRef()
    var carousingProgress: Int? = null
    if (_content.value.regim == GameViewModel.GameRegim.MultiplayerChronics || _content.value.regim == GameViewModel.GameRegim.MultiplayerOnline) {
        val bestLineScore = settingsRepo.bestWord.first()?.score
        val bestLine = _content.value.players[0].lines.maxByOrNull { it.score }

        // The best word is stored only when strictly better, or when none is saved yet.
        if (bestLine != null && (bestLineScore == null || bestLine.score > bestLineScore)) {
            settingsRepo.setBestWord(bestLine)
        }

        if (_content.value.players[0].score > settingsRepo.bestGame.first())
            settingsRepo.setBestGame(_content.value.players[0].score)

        val score1 = _content.value.players[0].score
        val score2 = _content.value.players[1].score
        reputation.element = when (game) {
            // A win adds own score plus three times the margin: 40 against 30 gives 40 + 10*3 =
            // 70. A 20-30 loss gives -20.
            GameViewModel.ResultGame.Win -> score1 + abs(score1 - score2) * 3
            GameViewModel.ResultGame.Lose -> -(abs(score1 - score2) * 2)
            GameViewModel.ResultGame.Draw -> score1
            GameViewModel.ResultGame.None -> 0
        }

        // Progress is recorded and shown only while some carousing entry has state 1. Otherwise
        // the dialog gets null.
        if (settingsRepo.carousing.first().firstOrNull { it.state == 1 } != null) {
            carousingProgress = _content.value.players[0].score
        }
        carousingProgress?.let { CarousingProvider.up(settingsRepo, it) }


        when (game) {
            GameViewModel.ResultGame.Win -> {
                settingsRepo.upGamesWins()
                settingsRepo.upSeriesWin(null)
            }

            GameViewModel.ResultGame.Draw -> {
                settingsRepo.upGamesDraws()
                settingsRepo.upSeriesWin(0)
            }

            GameViewModel.ResultGame.Lose -> {
                settingsRepo.upSeriesWin(0)
            }

            GameViewModel.ResultGame.None -> Unit
        }

        val userIdInt = settingsRepo.userId.first().toInt()

                settingsRepo.upReputation(reputation.element)

                viewModelScope.launch(Dispatchers.IO) {
                    endGameReputation(userIdInt, reputation)
                }
           }

    showDialog(
        GameViewModel.DialogState.EndGame(
            false, GameViewModel.EndGameData(
                _content.value.players[0].score,
                _content.value.players.getOrNull(1)?.score ?: 0,
                gameRegim,
                reputation.element,
                carousingProgress,
                type
            )
        ),
        replaceDialog = true
    )
}
