package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.first
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.modules.SettingsRepository
import kotlin.math.max

// Room-check, chronic-sending and chronic-lookup operations, which talk to the database.
// Members used here but declared elsewhere in the class:
//   private fun getConnection(longTime: Boolean = false): Connection?
//   private fun latestChronic(): Int?
//   private fun incrementChronicPlayed(id: Int)
//   sealed class CheckRoomResult
//   sealed class FindingChronicsResult
class OnlineProvider(
    private val settingsRepo: SettingsRepository
) : ViewModel() {

    /**
     * Проверка обновления комнаты
     * @param roomId ID комнаты
     * @param opponentInd индекс соперника
     * @param round раунд
     * @return элемент раунда соперника в данной комнате, преобразованный в CheckRoomResult:
     * * NewData - новые данные
     * * OldData - данных нет ("no")
     * * NotFresh - комната давно не обновлялась
     * * NotFound - комната не найдена
     * * Error - сбой
     */
    fun checkRoomUpdated(roomId: Int, opponentInd: Int, round: Int): CheckRoomResult {
        // The column is picked by the opponent index and round, and a column name can't be a bound
        // parameter, so it is spliced into the text.
        val sql = """
            SELECT & as element, (date_updated > now() - interval '20 seconds') as fresh
            FROM tavern_rooms
            WHERE id = ?
            LIMIT 1
        """.trimIndent()
            .replace("&", "player_${opponentInd}_rounds[$round]")

        return try {
            getConnection()?.use { conn ->
                conn.prepareStatement(sql).use { stmt ->
                    stmt.setInt(1, roomId)
                    stmt.executeQuery().use { rs ->
                        if (rs.next()) {
                            // Staleness is checked before the element, so a room untouched for 20
                            // seconds gives NotFresh even if it holds data.
                            if (rs.getBoolean("fresh")) {
                                val element = rs.getString("element")
                                if (element != "no") {
                                    val parts = element.split("_")
                                    CheckRoomResult.NewData(parts[0].toInt(), parts[1])
                                } else CheckRoomResult.OldData
                            } else {
                                CheckRoomResult.NotFresh
                            }
                        } else {
                            CheckRoomResult.NotFound
                        }
                    }
                }
            } ?: CheckRoomResult.Error
        } catch (e: Exception) {
            CheckRoomResult.Error
        }
    }

    /**
     * Отправка хроники на сервер
     * @param content объект игрового контента
     */
    fun sendChronics(content: GameViewModel.Content) {
        val rounds = content.rounds.joinToString("&") {
            "${it.indLine}${it.word}"
        }

        try {
            getConnection()?.use { conn ->
                conn.prepareStatement("""
                    INSERT INTO tavern_chronics (player_1, player_2, mods, mood, rounds)
                    VALUES (?, ?, ?, ?, ?)
                """.trimIndent()).use { stmt ->
                    stmt.setString(1, content.players[0].player)
                    stmt.setString(2, content.players[1].player)
                    stmt.setString(3, content.mods)
                    stmt.setInt(4, content.mood)
                    stmt.setString(5, rounds)
                    stmt.executeUpdate()
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Получение хроники с сервера для игры
     * @param userId ID пользователя
     * @param nickname никнейм пользователя
     * @param stand стенд
     * @return FindingChronicsResult, где:
     * * Success - найденная игра
     * * Failure - если хроник не найдено
     * * Error - если сбой
     */
    suspend fun getChronic(userId: Int, nickname: String, stand: Int): FindingChronicsResult {
        val latestChronic = latestChronic() ?: return FindingChronicsResult.Error
        // -1 means no chronics exist, unlike null, which is a lookup failure.
        if (latestChronic == -1) return FindingChronicsResult.Failure

        // Only the newest 100 ids are searched: latest 250 gives 151..250, latest 40 gives 1..40.
        val startBound = max(1, latestChronic - 99)
        val endBound = latestChronic

        val allChronicsCompleted = settingsRepo.chronicsCompleted.first()
        // Only completed chronics within the current id range are kept
        val completedChronics = allChronicsCompleted.filter { it in startBound..endBound }
        // An empty NOT IN () list is invalid SQL, so the clause is left out entirely when nothing
        // is completed.
        val notId = if (completedChronics.isNotEmpty()) {
            " AND id NOT IN (${completedChronics.joinToString(",") { it.toString() }})"
        } else ""

        val sql = """
                SELECT *
FROM tavern_chronics
WHERE id BETWEEN ? AND ?
  AND player_1 NOT LIKE ?
  AND player_2 NOT LIKE ?
                $notId
                ORDER BY RANDOM()
                LIMIT 1
            """.trimIndent()
        try {
            getConnection(true)?.use { conn ->
                conn.prepareStatement(sql).use { stmt ->
                    stmt.setInt(1, startBound)
                    stmt.setInt(2, endBound)
                    // Player columns start with "id&", so the pattern "12&%" excludes this user's
                    // own chronics without also matching a player "123&…".
                    stmt.setString(3, "$userId&%")
                    stmt.setString(4, "$userId&%")
                    stmt.executeQuery().use { rs ->
                        if (rs.next()) {
                            val id = rs.getInt("id")
                            // The local player always goes first, and the chronic's player_1
                            // becomes the opponent.
                            val players = listOf("$userId&$nickname&$stand", rs.getString("player_1"))
                            val mods = rs.getString("mods")
                            val mood = rs.getInt("mood")
                            // Each round is stored as a single-digit line index followed by the
                            // word, so this split only inverts sendChronics while indLine stays
                            // within 0..9 and words contain no "&".
                            val rounds = rs.getString("rounds").split("&").map {
                                GameViewModel.Round(it.first().digitToInt(), it.drop(1))
                            }
                            val chronic = GameViewModel.CreatedGame(id, 1, players, mood, mods, rounds)

                            incrementChronicPlayed(chronic.id)
                            settingsRepo.setChronicsCompleted(completedChronics + chronic.id)
                            return FindingChronicsResult.Success(chronic)
                        } else {
                            return FindingChronicsResult.Failure
                        }
                    }
                }
            }
        } catch (e: Exception) {}
        // Reached when no connection is obtained or the query throws.
        return FindingChronicsResult.Error
    }

}
