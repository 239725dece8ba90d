package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay

/*
 * View model that talks to the tavern database: ratings, tournaments and game rooms.
 */
class OnlineProvider : ViewModel() {
    /**
     * Set by createGameSession and cleared by stopCreatingGameSession to cancel it.
     */
    private var connectingRun = false

    /**
     * Returns null when there is no connection or on any exception, and an empty list when no rows
     * match.
     */
    fun getRating(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val rating = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

                // Only users with positive reputation who were updated within the last 30 days are
                // included.
                val selectQuery = "SELECT id, nickname, stand, reputation\n" +
                        "FROM tavern_users\n" +
                        "WHERE reputation > 0 AND date_updated > now() - interval '30 days'"

                statement.use {
                    val resultSet = statement.executeQuery(selectQuery)

                    resultSet.use {
                        while (resultSet.next()) {
                            val user = User()
                            user.id = resultSet.getInt("id")
                            user.nickname = resultSet.getString("nickname")
                            user.stand = resultSet.getInt("stand")
                            user.rating = resultSet.getInt("reputation")
                            rating.add(user)
                        }
                    }
                }
            }

            return rating
        } catch (e: Exception) {}

        return null
    }

    fun getTournament(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val tournament = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

                // The tournaments array is indexed by the current week number. Only players
                // updated within the last 8 days are included.
                val selectQuery = "WITH w AS(\n" +
                        "    SELECT EXTRACT(WEEK FROM CURRENT_DATE)::int as week_index\n" +
                        ")\n" +
                        "SELECT id, nickname, stand, tournaments[w.week_index] as tournament\n" +
                        "FROM tavern_users\n" +
                        "CROSS JOIN w\n" +
                        "WHERE tournaments[w.week_index] > 0 AND date_updated > now() - interval '8 days'"

                statement.use {
                    val resultSet = statement.executeQuery(selectQuery)

                    resultSet.use {
                        while (resultSet.next()) {
                            val user = User()
                            user.id = resultSet.getInt("id")
                            user.nickname = resultSet.getString("nickname")
                            user.stand = resultSet.getInt("stand")
                            user.tournament = resultSet.getInt("tournament")
                            tournament.add(user)
                        }
                    }
                }
            }

            return tournament
        } catch (e: Exception) {}

        return null
    }

    fun getTournamentBestPlayers(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val players = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

                // The week index comes from the date seven days back, which is last week's
                // tournament. In the first week of a year this can give 52 or 53 from the previous
                // year. Only the top three scores are returned.
                val selectQuery = "WITH w AS(\n" +
                        "    SELECT EXTRACT(WEEK FROM CURRENT_DATE - INTERVAL '7 days')::int as week_index\n" +
                        ")\n" +
                        "SELECT id, nickname, tournaments[w.week_index] as tournament\n" +
                        "FROM tavern_users\n" +
                        "CROSS JOIN w\n" +
                        "WHERE tournaments[w.week_index] > 0\n" +
                        "ORDER BY tournaments[w.week_index] DESC\n" +
                        "LIMIT 3"

                statement.use {
                    val resultSet = statement.executeQuery(selectQuery)

                    resultSet.use {
                        while (resultSet.next()) {
                            val user = User()
                            user.id = resultSet.getInt("id")
                            user.nickname = resultSet.getString("nickname")
                            user.tournament = resultSet.getInt("tournament")
                            players.add(user)
                        }
                    }
                }
            }

            return players
        } catch (e: Exception) {}

        return null
    }

    /**
     * Returns true only if a row was deleted. It returns false for an unknown id, no connection or
     * any exception.
     */
    fun deleteRoom(id: Int): Boolean {
        try {
            val connection = getConnection(true) ?: return false

            connection.use {
                val query = "DELETE FROM tavern_rooms\n" +
                        "WHERE id = ?"

                connection.prepareStatement(query).use {
                    it.setInt(1, id)
                    val rows = it.executeUpdate()
                    return rows > 0
                }
            }
        } catch (e: Exception) {}

        return false
    }

    fun stopCreatingGameSession() {
        connectingRun = false
    }

    suspend fun createGameSession(userId: Int, nickname: String, stand: Int, mood: Int, mods: String, callback: (step: CreatingGameStep) -> Unit): CreatingGameResult {
        var createdRoomId: Int? = null

        try {
            connectingRun = true
            callback(CreatingGameStep.FindingRooms)

            val freeRoomSearchingResult = searchFreeRoom()

            val freeRoomId: Int? = if (freeRoomSearchingResult is SearchingFreeRoomResult.Success) {
                freeRoomSearchingResult.id
            } else {
                null
            }

            if (freeRoomSearchingResult is SearchingFreeRoomResult.Error) {
                return CreatingGameResult.Error
            }

            // A search Failure leaves freeRoomId null and goes straight to creating a room. A
            // connect result that is neither Success nor Error also falls through to room
            // creation.
            if (freeRoomId != null) {
                // connectingRun is checked between steps, so cancelling takes effect only at these
                // points and in the wait loop.
                if (!connectingRun) {
                    return CreatingGameResult.Canceled
                }

                val tryConnectToRoomResult = tryConnectToRoom(userId, nickname, stand, freeRoomId)

                if (tryConnectToRoomResult is TryConnectToRoomResult.Success) {
                    return CreatingGameResult.Success(tryConnectToRoomResult.data)
                }

                if (tryConnectToRoomResult is TryConnectToRoomResult.Error) {
                    return CreatingGameResult.Error
                }
            }

            if (!connectingRun) {
                return CreatingGameResult.Canceled
            }

            callback(CreatingGameStep.CreatingRoom)

            val gameData = createRoom(userId, nickname, stand, mood, mods)

            if (gameData == null) {
                return CreatingGameResult.Error
            }

            // Set as soon as the room exists so that the exception path can delete it.
            createdRoomId = gameData.id

            callback(CreatingGameStep.WaitingOpponent)

            // Counts consecutive failed checks; a second failure in a row gives up the room
            var errorTimeOutCheck = 0

            // Rooms that still have player_2 = 'no' and were not updated for 6 seconds are deleted
            // by searchFreeRoom, so this wait only lasts while the room's date_updated keeps
            // moving.
            while (connectingRun) {
                val checkConnectResult = checkOpponentConnect(gameData)

                if (checkConnectResult != null) {
                    errorTimeOutCheck = 0

                    if (checkConnectResult.players.size == 2) {
                        return CreatingGameResult.Success(checkConnectResult)
                    } else {
                        delay(500L)
                    }
                } else {
                    errorTimeOutCheck++
                }

                // Two null checks in a row give up the room and report Error. A failed check is
                // retried at once, without the 500 ms delay.
                if (errorTimeOutCheck > 1) {
                    deleteRoom(gameData.id)
                    return CreatingGameResult.Error
                }
            }

            // Leaving the loop means stopCreatingGameSession cleared the flag, so the room made
            // here is removed before reporting Canceled.
            if (createdRoomId != null) {
                deleteRoom(createdRoomId)
            }

            return CreatingGameResult.Canceled
        } catch (e: Exception) {}

        // Reached only through an exception. A room already created is removed so it is not left
        // waiting for an opponent.
        if (createdRoomId != null) {
            deleteRoom(createdRoomId)
        }

        return CreatingGameResult.Error
    }

    /**
     * Success carries a room id, Failure means no room is waiting, and Error covers no connection
     * and exceptions.
     */
    private fun searchFreeRoom(): SearchingFreeRoomResult {
        try {
            val connection = getConnection() ?: return SearchingFreeRoomResult.Error

            connection.use {
                // Drops stale rooms, then picks one that still waits for a second player
                val selectQuery = "\n" +
                        "                WITH _ AS (\n" +
                        "                    DELETE FROM tavern_rooms\n" +
                        "                    WHERE (${"player_2 = 'no' AND date_updated < now() - interval '6 seconds'"}) OR (date_updated < now() - interval '180 seconds')\n" +
                        "                )\n" +
                        "                SELECT id\n" +
                        "                FROM tavern_rooms\n" +
                        "                WHERE player_2 = 'no'\n" +
                        "                LIMIT 1\n" +
                        "            "

                // PostgreSQL runs the DELETE in the WITH clause against the same snapshot as the
                // SELECT, so a room deleted as stale here can still be returned as free by this
                // same query.
                connection.createStatement().use {
                    val resultSet = it.executeQuery(selectQuery)

                    resultSet.use {
                        if (resultSet.next()) {
                            return SearchingFreeRoomResult.Success(resultSet.getInt("id"))
                        } else {
                            return SearchingFreeRoomResult.Failure
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        return SearchingFreeRoomResult.Error
    }
}
