package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel

// This file shows part 7 of 9 of the OnlineProvider class. This part holds the
// database table and settings queries: dropping a table, listing tables,
// adding, reading, updating and deleting settings, and listing rooms. Other parts
// declare the members used here:
//   private fun getConnection(longTime: Boolean): Connection?
//   companion object Companion
//   class Sett
class OnlineProvider : ViewModel() {

    sealed class ChangeNicknameResult {
        object Success : ChangeNicknameResult()
        object Error : ChangeNicknameResult()
    }

    external fun getNickname(): String

    /**
     * The name is only put into the SQL after the identifier check below passes, because a table
     * name can't be bound as a parameter.
     */
    fun deleteTable(name: String): Boolean {
        val query = "DROP TABLE IF EXISTS &"
            .replace("&", name)
        // Table names can't be bound as parameters, so only plain identifiers are accepted
        if (!name.matches(Regex("[A-Za-z0-9_]+"))) return false
        try {
            val connection = getConnection(true) ?: return false
            // Each call opens its own connection and closes it here, so no connection outlives one
            // method.
            connection.use {
                it.createStatement().use { statement -> statement.execute(query) }
            }
            return true
        } catch (e: Exception) {
            // False covers a missing connection and any SQL failure alike, so callers can't tell
            // them apart.
            return false
        }
    }

    fun getAllTables(): List<String>? {
        val query =
            """
                SELECT table_name
                FROM information_schema.tables
                WHERE table_schema = 'public'
                AND table_type = 'BASE TABLE'
            """.trimIndent()

        try {
            val connection = getConnection(true) ?: return null
            val list = mutableListOf<String>()
            connection.use { connection ->
                connection.createStatement().use { statement ->
                    statement.executeQuery(query).use { resultSet ->
                        while (resultSet.next()) {
                            val parameter = resultSet.getString("table_name")
                            // The query lists every base table in the public schema; only names
                            // starting with "tavern_" are kept.
                            if (parameter.startsWith("tavern_")) list.add(parameter)
                        }
                    }
                }
            }
            // An empty list means no matching tables, while null means the lookup failed.
            return list
        } catch (e: Exception) {
            return null
        }
    }

    fun addSettAdsType(): Boolean {
        // The id is never written by addSett, so 0 here is ignored and the stored row gets
        // whatever id the database assigns.
        val sett = Sett(
            id = 0,
            key = "ads_type",
            value = "0"
        )
        return addSett(sett)
    }

    fun addSettAppMinVers(): Boolean {
        // минимальная версия приложения
        val sett = Sett(
            id = 0,
            key = "app_min_vers",
            value = "1"
        )
        return addSett(sett)
    }

    /**
     * Only key and value are inserted. Any exception, such as a rejected row, gives false instead
     * of propagating.
     */
    private fun addSett(sett: Sett): Boolean {
        try {
            val connection = getConnection(true) ?: return false
            connection.use { it ->
                it.prepareStatement(
                    """
                INSERT INTO tavern_settings (key, value)
                VALUES (?, ?)
                """.trimIndent()
                ).use { statement ->
                    statement.setString(1, sett.key)
                    statement.setString(2, sett.value)
                    statement.execute()
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun deleteSett(id: Int): Boolean {
        try {
            val connection = getConnection(true) ?: return false
            return connection.use { it ->
                val query = "DELETE FROM tavern_settings WHERE id = ?"
                it.prepareStatement(query).use { statement ->
                    statement.setInt(1, id)
                    val rowsAffected = statement.executeUpdate()
                    // Zero affected rows (no such id) returns false, the same as a failed delete.
                    rowsAffected > 0
                }
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Rows are matched by sett.id and only the value changes; sett.key is never written.
     */
    fun updateSett(sett: Sett): Boolean {
        try {
            val connection = getConnection(true) ?: return false
            return connection.use { it ->
                val query =
                    """
                    UPDATE tavern_settings
                    SET value = ?
                    WHERE id = ?
                """.trimIndent()

                it.prepareStatement(query).use { statement ->
                    statement.setString(1, sett.value)
                    statement.setInt(2, sett.id)
                    val rowsAffected = statement.executeUpdate()
                    rowsAffected > 0
                }
            }
        } catch (e: Exception) {
            return false
        }
    }

    fun getSett(key: String): Sett? {
        try {
            val connection = getConnection(true) ?: return null
            return connection.use { it ->
                it.prepareStatement("SELECT * FROM tavern_settings WHERE key = ?").use { statement ->
                    statement.setString(1, key)
                    statement.executeQuery().use { resultSet ->
                        if (resultSet.next()) {
                            val id = resultSet.getInt("id")
                            val keySt = resultSet.getString("key")
                            val value = resultSet.getString("value")
                            Sett(
                                id = id,
                                key = keySt,
                                value = value
                            )
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return null
        }
    }

    fun getAllSetts(): List<Sett>? {
        try {
            val connection = getConnection(true) ?: return null
            val list = mutableListOf<Sett>()
            connection.use { connection ->
                connection.createStatement().use { statement ->
                    statement.executeQuery("SELECT * FROM tavern_settings")
                        .use { resultSet ->
                            while (resultSet.next()) {
                                val id = resultSet.getInt("id")
                                val key = resultSet.getString("key")
                                val value = resultSet.getString("value")
                                val newItem = Sett(
                                    id = id,
                                    key = key,
                                    value = value
                                )
                                list.add(newItem)
                            }
                        }
                }
            }
            return list
        } catch (e: Exception) {
            return null
        }
    }

    fun getAllRoomsDevelop(): List<Room>? {
        try {
            val connection = getConnection(true) ?: return null
            val list = mutableListOf<Room>()
            connection.use { connection ->
                connection.createStatement().use { statement ->
                    statement.executeQuery("SELECT * FROM tavern_rooms")
                        .use { resultSet ->
                            while (resultSet.next()) {
                                val id = resultSet.getInt("id")
                                val player1 = resultSet.getString("player_1")
                                val player2 = resultSet.getString("player_2")
                                val mood = resultSet.getInt("mood")
                                val mods = resultSet.getString("mods")
                                // A NULL array column makes .array throw, and the whole call then
                                // returns null rather than skipping the row.
                                val player1Rounds = resultSet.getArray("player_1_rounds")
                                    .array as Array<*>
                                val player2Rounds = resultSet.getArray("player_2_rounds")
                                    .array as Array<*>
                                val dateUpdate = resultSet.getTimestamp("date_updated")
                                val dateCreate = resultSet.getTimestamp("date_created")
                                val newItem = Room(
                                    id = id,
                                    player1 = player1,
                                    player2 = player2,
                                    moodSetting = mood,
                                    modsSetting = mods,
                                    player1Rounds = player1Rounds.map { it.toString() }
                                        .toMutableList(),
                                    player2Rounds = player2Rounds.map { it.toString() }
                                        .toMutableList(),
                                    dateUpdate = dateUpdate.time,
                                    dateCreate = dateCreate.time
                                )
                                list.add(newItem)
                            }
                        }
                }
            }
            return list
        } catch (e: Exception) {
            return null
        }
    }

}
