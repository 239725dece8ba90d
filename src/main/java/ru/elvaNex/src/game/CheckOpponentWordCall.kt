/*
 * Asks whether the opponent updated the room this round. myInd 1 queries player 2, and any other
 * myInd queries player 1.
 */
package ru.elvaNex.src.game

import ru.elvaNex.src.auxiliary.OnlineProvider

internal class CheckOpponentWordCall(
    val model: GameViewModel
) {
    suspend operator fun invoke(): OnlineProvider.CheckRoomResult {
        return model.onlineProvider.checkRoomUpdated(
            model._content.value.roomId,
            if (model._content.value.myInd == 1) 2 else 1,
            model._content.value.round
        )
    }
}
