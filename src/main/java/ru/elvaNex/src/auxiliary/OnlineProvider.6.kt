package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import kotlin.math.max

// This file shows part of the OnlineProvider class: the database queries for chronics, users and tables.
// Members used here but declared elsewhere in the class:
//   private fun getConnection(longTime: Boolean): Connection? (longTime has a default value)
//   Companion (with its nested Chronic and User classes)
class OnlineProvider : ViewModel() {

    private var ex: Exception? = null

    // Returns the highest chronic id, -1 if there are none, or null on failure.
    private fun latestChronic(): Int? = try {
        getConnection(true)?.use { connection ->
            connection.createStatement().use { statement ->
                statement.executeQuery(
                    """SELECT id
FROM tavern_chronics
ORDER BY id DESC
LIMIT 1            """
                ).use {
                    // -1 marks an empty table. Null from the catch marks a failure.
                    if (!it.next()) -1 else it.getInt("id")
                }
            }
        }
    } catch (e: Exception) { null }

    /**
     * Null on failure, an empty list when the table has no rows.
     */
    fun getAllChronicsDevelop(): List<Chronic>? = try {
        getConnection(true)?.use { connection ->
            connection.createStatement().use { statement ->
                statement.executeQuery("""SELECT * FROM tavern_chronics""").use {
                    ArrayList<Chronic>().apply {
                        while (it.next()) {
                            val id = it.getInt("id")
                            val played = it.getInt("played")
                            val player1: String = it.getString("player_1")
                            val player2: String = it.getString("player_2")
                            val mood = it.getInt("mood")
                            val mods: String = it.getString("mods")
                            val rounds: String = it.getString("rounds")
                            add(
                                Chronic(
                                    id = id,
                                    played = played,
                                    player1 = player1,
                                    player2 = player2,
                                    mood = mood,
                                    mods = mods,
                                    rounds = rounds
                                )
                            )
                        }
                    }
                }
            }
        }
    } catch (e: Exception) { null }

    /**
     * Failures are dropped, so the count may not go up. This uses the connection's default
     * longTime.
     */
    private fun incrementChronicPlayed(id: Int) {
        try {
            getConnection()?.use {
                it.prepareStatement(
                    """UPDATE tavern_chronics
SET played = played + 1
WHERE id = ?"""
                ).use { statement ->
                    statement.setInt(1, id)
                    statement.executeUpdate()
                }
            }
        } catch (e: Exception) { }
    }

    fun deleteChronic(id: Int): Boolean = try {
        getConnection(true)?.use {
            it.prepareStatement(
                """DELETE FROM tavern_chronics
WHERE id = ?"""
            ).use { statement ->
                statement.setInt(1, id)
                // True only if a row with this id existed.
                statement.executeUpdate() > 0
            }
        } ?: false
    } catch (e: Exception) { false }

    // Keeps only the 100 most recent chronics.
    fun deleteOldChronics(): Boolean {
        try {
            // Null means the lookup failed, which is kept apart from the -1 that means no rows.
            val latest = latestChronic() ?: return false
            // An empty table has nothing to trim, which counts as success.
            if (latest == -1) return true
            // Ids within 99 of the highest survive, so 100 ids are kept: with latest = 250, rows
            // with id < 151 go and 151..250 stay. max keeps the bound at least 1, so below 100
            // chronics nothing is deleted.
            val remove = max(1, latest - 99)
            getConnection(true)?.use {
                it.prepareStatement(
                    """DELETE FROM tavern_chronics
WHERE id < ?"""
                ).use { statement ->
                    statement.setInt(1, remove)
                    statement.executeUpdate()
                }
            } ?: return false
        } catch (e: Exception) { return false }
        return true
    }

    fun getAllUsersDevelop(): List<User>? = try {
        getConnection(true)?.use { connection ->
            connection.createStatement().use { statement ->
                statement.executeQuery(
                    """WITH w AS(
    SELECT 
        EXTRACT(WEEK FROM CURRENT_DATE)::int as week_index,
        EXTRACT(WEEK FROM CURRENT_DATE - INTERVAL '7 days')::int as pre_week_index
)
SELECT tavern_users.*, tournaments[w.week_index] as tournament, tournaments[w.pre_week_index] as pre_tournament
FROM tavern_users
CROSS JOIN w"""
                ).use {
                    ArrayList<User>().apply {
                        while (it.next()) {
                            val user = User().apply {
                                this.id = it.getInt("id")
                                nickname = it.getString("nickname")
                                stand = it.getInt("stand")
                                rating = it.getInt("reputation")
                                // A NULL from an out-of-range subscript is read by getInt as 0.
                                tournament = it.getInt("tournament")
                                preTournament = it.getInt("pre_tournament")
                                // All 53 weekly values, in week order.
                                allTournaments = (it.getArray("tournaments").array as Array<Int>).toList()
                                // Epoch milliseconds.
                                dateUpdated = it.getTimestamp("date_updated").time
                                dateRegister = it.getTimestamp("date_registration").time
                            }
                            add(user)
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Only this query keeps the failure. The others just return null or false.
        ex = e
        null
    }

    fun deleteUser(id: Int): Boolean = try {
        getConnection(true)?.use {
            it.prepareStatement(
                """DELETE FROM tavern_users WHERE id = ?"""
            ).use { statement ->
                statement.setInt(1, id)
                statement.executeUpdate() > 0
            }
        } ?: false
    } catch (e: Exception) { false }

    fun createTableUsers(): Boolean {
        return createTable(
            """CREATE TABLE IF NOT EXISTS tavern_users (
    id SERIAL PRIMARY KEY,
    nickname VARCHAR(32) NOT NULL,
    stand INTEGER NOT NULL DEFAULT 0,
    reputation INTEGER NOT NULL DEFAULT 0,
    tournaments INT[] NOT NULL DEFAULT array_fill(0, ARRAY[53]),
    date_updated TIMESTAMPTZ NOT NULL DEFAULT CURRENT_TIMESTAMP,
    date_registration TIMESTAMPTZ NOT NULL DEFAULT CURRENT_TIMESTAMP
)"""
        )
    }

    fun createTableRooms(): Boolean {
        return createTable(
            """CREATE TABLE IF NOT EXISTS tavern_rooms (
    id SERIAL PRIMARY KEY,
    player_1 VARCHAR(64) NOT NULL DEFAULT 'no',
    player_2 VARCHAR(64) NOT NULL DEFAULT 'no',
    mods VARCHAR(32) NOT NULL,
    mood INTEGER NOT NULL,
    player_1_rounds TEXT[] NOT NULL DEFAULT ARRAY['no', 'no', 'no', 'no', 'no', 'no'],
    player_2_rounds TEXT[] NOT NULL DEFAULT ARRAY['no', 'no', 'no', 'no', 'no', 'no'],
    date_updated TIMESTAMPTZ NOT NULL DEFAULT CURRENT_TIMESTAMP,
    date_created TIMESTAMPTZ NOT NULL DEFAULT CURRENT_TIMESTAMP
)"""
        )
    }

    fun createTableChronics(): Boolean {
        return createTable(
            """CREATE TABLE IF NOT EXISTS tavern_chronics (
    id SERIAL PRIMARY KEY,
    played INTEGER NOT NULL DEFAULT 0,
    player_1 VARCHAR(64) NOT NULL,
    player_2 VARCHAR(64) NOT NULL,
    mods VARCHAR(32) NOT NULL,
    mood INTEGER NOT NULL,
    rounds VARCHAR(64) NOT NULL
)"""
        )
    }

    fun createTableSettings(): Boolean {
        return createTable(
            """CREATE TABLE IF NOT EXISTS tavern_settings (
    id SERIAL PRIMARY KEY,
    key VARCHAR(32) NOT NULL,
    value TEXT,
    UNIQUE(key)
)"""
        )
    }

    /**
     * IF NOT EXISTS in the queries makes repeat calls return true without changing an existing
     * table. False means no connection or a failed statement.
     */
    private fun createTable(query: String): Boolean {
        try {
            getConnection(true)?.use {
                it.createStatement().use { statement -> statement.execute(query) }
            } ?: return false
        } catch (e: Exception) { return false }
        return true
    }

}
