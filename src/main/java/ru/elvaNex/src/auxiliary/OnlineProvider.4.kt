package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import ru.elvaNex.src.game.GameViewModel

// Room operations of OnlineProvider: trying to join a room, creating one,
// checking for an opponent and updating room rows. They rely on these members,
// declared with the rest of the class:
//
// private fun getConnection(...): Connection?
// sealed class TryConnectToRoomResult
class OnlineProvider : ViewModel() {

    sealed class UpdateRoomResult {
        object Error : UpdateRoomResult()
        object NotFound : UpdateRoomResult()
        object Success : UpdateRoomResult()
    }

    private fun tryConnectToRoom(
        userId: Int,
        nick: String,
        stnd: Int,
        id: Int
    ): TryConnectToRoomResult {
        try {
            val connection = getConnection()
                ?: return TryConnectToRoomResult.Error

            connection.use {
                it.prepareStatement(
                    """
        UPDATE tavern_rooms
        SET player_2 = ?, date_updated = CURRENT_TIMESTAMP
        WHERE id = ? AND player_2 = 'no'
        RETURNING player_2, player_1, mods, mood
    """.trimIndent()
                ).use { statement ->
                    statement.setString(1, "$userId&$nick&$stnd")
                    statement.setInt(2, id)

                    statement.executeQuery().use { resultSet ->
                        // The update only succeeds if the seat was still free, so the stored
                        // player_2 must be this user
                        if (resultSet.next() && resultSet.getString("player_2") == "$userId&$nick&$stnd") {
                            return TryConnectToRoomResult.Success(
                                GameViewModel.CreatedGame(
                                    id = id,
                                    myInd = 2,
                                    players = listOf(
                                        resultSet.getString("player_2"),
                                        resultSet.getString("player_1")
                                    ),
                                    mood = resultSet.getInt("mood"),
                                    mods = resultSet.getString("mods"),
                                    rounds = mutableListOf()
                                )
                            )
                        } else {
                            return TryConnectToRoomResult.Failure
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return TryConnectToRoomResult.Error
        }
    }

    private fun createRoom(
        userId: Int,
        nick: String,
        stnd: Int,
        mood: Int,
        mods: String
    ): GameViewModel.CreatedGame? {
        try {
            val connection = getConnection()
                ?: return null

            connection.use {
                it.prepareStatement(
                    """
        INSERT INTO tavern_rooms (player_1, mood, mods)
        VALUES (?, ?, ?)
        RETURNING id
    """.trimIndent()
                ).use { statement ->
                    statement.setString(1, "$userId&$nick&$stnd")
                    statement.setInt(2, mood)
                    statement.setString(3, mods)

                    statement.executeQuery().use { resultSet ->
                        if (resultSet.next()) {
                            return GameViewModel.CreatedGame(
                                id = resultSet.getInt("id"),
                                myInd = 1,
                                listOf("$userId&$nick&$stnd"),
                                mood = mood,
                                mods = mods,
                                rounds = mutableListOf()
                            )
                        }
                    }
                }
            }

            return null
        } catch (e: Exception) {
            return null
        }
    }

    private fun checkOpponentConnect(gameData: GameViewModel.CreatedGame): GameViewModel.CreatedGame? {
        try {
            val connection = getConnection()
                ?: return null

            connection.use {
                it.prepareStatement(
                    """
        UPDATE tavern_rooms
        SET date_updated = CURRENT_TIMESTAMP
        WHERE id = ?
        RETURNING player_2
    """.trimIndent()
                ).use { statement ->
                    statement.setInt(1, gameData.id)

                    statement.executeQuery().use { resultSet ->
                        if (resultSet.next()) {
                            // "no" marks a room still waiting for its second player
                            val player = resultSet.getString("player_2")
                            return if (player != "no") {
                                gameData.copy(
                                    players = gameData.players.plus(player)
                                )
                            } else {
                                gameData
                            }
                        }
                    }
                }
            }

            return null
        } catch (e: Exception) {
            return null
        }
    }

    fun updateRoom(
        roomId: Int,
        myInd: Int,
        round: Int,
        indLine: Int,
        word: String
    ): UpdateRoomResult {
        try {
            val query = """
        UPDATE tavern_rooms
        SET & = ?, date_updated = CURRENT_TIMESTAMP
        WHERE id = ?
    """.trimIndent().replace("&", "player_${myInd}_rounds[$round]")
            val connection = getConnection()
                ?: return UpdateRoomResult.Error

            connection.use { conn ->
                conn.prepareStatement(query).use { statement ->
                    statement.setString(1, "${indLine}_$word")
                    statement.setInt(2, roomId)

                    return if (statement.executeUpdate() > 0) UpdateRoomResult.Success
                    else UpdateRoomResult.NotFound
                }
            }
        } catch (e: Exception) {
            return UpdateRoomResult.Error
        }
    }

    fun updateRoomEmpty(roomId: Int): UpdateRoomResult {
        try {
            val connection = getConnection()
                ?: return UpdateRoomResult.Error

            connection.use {
                it.prepareStatement(
                    """
        UPDATE tavern_rooms
        SET date_updated = CURRENT_TIMESTAMP
        WHERE id = ?
    """.trimIndent()
                ).use { statement ->
                    statement.setInt(1, roomId)

                    return if (statement.executeUpdate() > 0) UpdateRoomResult.Success
                    else UpdateRoomResult.NotFound
                }
            }
        } catch (e: Exception) {
            return UpdateRoomResult.Error
        }
    }

}
