/*
 * While a round is unfinished, asks the online provider to update the room, ending the game when
 * the room is gone or after repeated failures.
 */
package ru.elvaNex.src.game

import kotlin.jvm.internal.Ref
import ru.elvaNex.src.auxiliary.OnlineProvider

class RoomEmptyCheck(private val model: GameViewModel, private val countSendError: Ref.IntRef) {
    suspend operator fun invoke(){
        if(!model.roundComplete) {
            when(model.onlineProvider.updateRoomEmpty(model._content.value.roomId)){
                is OnlineProvider.UpdateRoomResult.Error -> {
                    // The caller-owned counter persists across calls, so only consecutive errors
                    // add up; any success resets it to zero.
                    countSendError.element++
                    if(countSendError.element == 3){
                        model.endGame(null)
                    }
                }
                is OnlineProvider.UpdateRoomResult.NotFound -> model.endGame(GameViewModel.EndGameTypes.OpponentLeft)
                is OnlineProvider.UpdateRoomResult.Success -> countSendError.element = 0
            }
        }
    }
}
