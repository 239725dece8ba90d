/*
 * Sends the word on the first player's line indLine to the room, taking room id, own index and
 * round from the model's content when invoked.
 */
package ru.elvaNex.src.game

import ru.elvaNex.src.auxiliary.OnlineProvider

internal class SendWordCall(
    val model: GameViewModel,
    val indLine: Int
) {
    suspend operator fun invoke(): OnlineProvider.UpdateRoomResult {
        return model.onlineProvider.updateRoom(
            model._content.value.roomId,
            model._content.value.myInd,
            model._content.value.round,
            indLine,
            model._content.value.players[0].lines[indLine].word
        )
    }
}
