/*
 * Gives the app direct JDBC access to a PostgreSQL database for player registration, reputation
 * and weekly tournament scores, two-player matchmaking rooms, recorded games replayed as chronics,
 * and a small key/value settings table. Each public call opens its own connection through
 * getConnection, runs one or two statements and closes it. Failures come back as null, false or an
 * Error result rather than as exceptions. Registration state lives in SettingsRepository:
 * checkRegistration registers when the stored id is not positive, and several writers reset that
 * id to -1 when the server row is gone. Matchmaking is a polling protocol in which a room stays
 * alive only while clients keep refreshing its date_updated column.
 */
package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import ru.elvaNex.src.game.GameViewModel
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.modules.randomNickname

/*
 * View model that talks to the tavern database: ratings, tournaments and game rooms.
 */
class OnlineProvider(
    private val settingsRepo: SettingsRepository
) : ViewModel() {

    companion object {
        const val CHRONICS_GATE = 100
        /**
         * Setting keys inserted by addSettAdsType and addSettAppMinVers; because tavern_settings
         * keeps keys unique, each can be added only once.
         */
        const val PARAMETER_ADS_TYPE = "ads_type"
        const val PARAMETER_MIN_VERS = "app_min_vers"
        const val TYPE_LIST_USERS_RATING = 1
        const val TYPE_LIST_USERS_TOURNAMENT = 2

        /**
         * Companion initialisation runs when OnlineProvider is first loaded, so the library is in
         * place before any instance calls the external getNickname that getConnection depends on.
         */
        init {
            System.loadLibrary("my_native_lib")
        }

        /**
         * Shared row type for several queries, each of which fills only its own columns: getRating
         * sets rating, getTournament sets tournament, and the others keep their defaults of 0 or
         * empty. Only getAllUsersDevelop fills allTournaments and the two dates.
         */
        data class User(
            var id: Int = 0,
            var nickname: String = "",
            var stand: Int = 0,
            var rating: Int = 0,
            var tournament: Int = 0,
            var preTournament: Int = 0,
            var allTournaments: List<Int> = listOf(),
            var dateUpdated: Long = 0,
            var dateRegister: Long = 0
        )

        /**
         * Raw tavern_chronics row as read by getAllChronicsDevelop; rounds keeps its stored packed
         * form, such as "2sun&0moon", where each &-separated entry is a single-digit line index
         * followed directly by the word.
         */
        data class Chronic(
            val id: Int,
            val played: Int,
            val player1: String,
            val player2: String,
            val mood: Int,
            val mods: String,
            val rounds: String
        )

        /**
         * Raw tavern_rooms row for getAllRoomsDevelop; rounds1 and rounds2 are the per-player
         * round slots, holding "no" where nothing has been played and "line_word" strings where a
         * move was stored.
         */
        data class Room(
            val id: Int,
            val player1: String,
            val player2: String,
            val mood: Int,
            val mods: String,
            val rounds1: List<String>,
            val rounds2: List<String>,
            val dateUpdated: Long,
            val dateCreated: Long
        )
    }

    /**
     * Set only by getAllUsersDevelop when its query throws, so the caller can inspect the cause
     * after receiving null.
     */
    var ex: Exception? = null
    /**
     * Re-entrancy guard for checkRegistration: while one check runs, further calls return null at
     * once instead of registering twice. Every exit path of checkRegistration, including the
     * catch, clears it again.
     */
    private var userChecking = false

    /** Статус проверки пользователя. */
    private val _userChecked = MutableStateFlow(false)
    /**
     * Turns true after the server confirms the stored id; later checkRegistration calls then
     * return the id without a round trip. Nothing in this class sets it back to false.
     */
    val userChecked: StateFlow<Boolean> = _userChecked.asStateFlow()

    /**
     * Opens a fresh connection per call and returns null on any failure, which callers treat as a
     * network error. The login user comes from StandsProvider.getMyStand(0) cut to 10 characters
     * and the password from the native getNickname. The URL is the wordbyword.db.url system
     * property when set, otherwise StandsProvider.getMyStand(1).
     */
    private fun getConnection(longTime: Boolean = false): Connection? {
        val properties = Properties()

        // longTime gives 15 seconds for both the connect and socket timeouts, the default 5;
        // matchmaking and in-game room calls use the short form, so a stalled request fails
        // sooner.
        val timeout = if (longTime) "15" else "5"
        properties.setProperty("user", StandsProvider.getMyStand(0).take(10))
        properties.setProperty("password", getNickname())
        // Fixing the session time zone makes CURRENT_DATE, and so the week and day numbers the
        // queries derive from it, identical for every client.
        properties.setProperty("options", "-c timezone=Europe/Moscow")
        properties.setProperty("connectTimeout", timeout)
        properties.setProperty("socketTimeout", timeout)

        return try {
            DriverManager.getConnection(System.getProperty("wordbyword.db.url") ?: StandsProvider.getMyStand(1), properties).apply {
                // With autocommit on, every statement is its own transaction; nothing in this
                // class commits or rolls back explicitly.
                autoCommit = true
            }
        } catch (_: Exception) {
            null
        }
    }

    /** Главная проверка пользователя.
     * Либо ID из настроек, либо получается с сервера
     *  после регистрации.
     * @return ID пользователя или null при ошибке сетевого взаимодействия. */
    suspend fun checkRegistration(): Int? {
        // Returns the user id once the server confirms it, registering first when needed; null
        // means another check is already running or a step failed.
        if (userChecking) return null
        userChecking = true

        try {
            // A non-positive id means the app is not registered, including the -1 that
            // getUserData, updateUserRating and changeNickname store when the server has no such
            // row.
            var id = settingsRepo.userId.first()
            // When registration fails the whole check returns null and the stored id is left as it
            // was.
            if (id <= 0) registration()?.also {
                settingsRepo.setUserId(it)
                id = it
            } ?: run {
                userChecking = false
                return null
            }

            // Once this view model has confirmed the user, later calls skip the server; the flag
            // is not tied to the id value.
            if (userChecked.value) {
                userChecking = false
                return id
            }

            // getUserData also refreshes date_updated, which keeps the user inside the 30-day
            // rating and 8-day tournament windows of getRating and getTournament.
            val result = getUserData(id)
            if (result is GetUserResult.Success) {
                _userChecked.value = true

                // The nickname held by the server replaces the locally stored one.
                settingsRepo.setNickname(result.nickname)
                val day = settingsRepo.dayFromServer.first()

                // The server's day of year drives a once-per-day reset: with 45 stored and 46
                // returned, CarousingProvider is reset and Larchick re-enabled before 46 is
                // stored. Testing for inequality also catches the year wrap from 365 or 366 back
                // to 1.
                if (day != result.day) {
                    CarousingProvider.reset(settingsRepo)
                    settingsRepo.setAvailableLarchick(true)

                    settingsRepo.setDayFromServer(result.day)
                }
            } else {
                userChecking = false
                return null
            }

            userChecking = false
            return id
        } catch (_: Exception) {
            userChecking = false
            return null
        }
    }

    /** Регистрация пользователя на сервере.
     * Пустой никнейм заменяется случайным и сохраняется в настройках.
     * @return ID нового пользователя. */
    private suspend fun registration(): Int? {
        // Reputation and stand are read from local settings, so the new server row starts with the
        // player's current values.
        var nick = settingsRepo.nickname.first()
        val rep = settingsRepo.reputation.first()
        val stand = settingsRepo.stand.first()

        if (nick.isEmpty()) {
            nick = randomNickname()
            settingsRepo.setNickname(nick)
        }

        try {
            // Uses the long timeout; a missing connection and an empty RETURNING result both fall
            // through to the null at the end.
            getConnection(true)?.use {
                it.prepareStatement(
                    """
                        INSERT INTO tavern_users (nickname, reputation, stand)
                        VALUES (?, ?, ?)
                        RETURNING id
                    """.trimIndent()
                ).use { statement ->
                    statement.setString(1, nick)
                    statement.setInt(2, rep)
                    statement.setInt(3, stand)
                    statement.executeQuery().use { set ->
                        if (set.next()) return set.getInt("id")
                    }
                }
            }
        } catch (_: Exception) {
            // Ошибка сети или запроса: регистрация не состоялась
        }

        return null
    }

    /**
     * Error covers both a failed connection and a user row that no longer exists on the server.
     */
    sealed class ChangeNicknameResult {
        object Success : ChangeNicknameResult()
        object Error : ChangeNicknameResult()
    }

    /**
     * Pushes the locally stored reputation and stand and adds tournamentUp to this week's
     * tournament cell. The week index is the ISO week number, 1 to 53, matching the 53-slot
     * tournaments array and PostgreSQL's 1-based subscripts. GREATEST clamps at zero, so a cell of
     * 5 with tournamentUp -8 becomes 0, not -3.
     */
    suspend fun updateUserRating(id: Int, tournamentUp: Int): Boolean {
        val sql = """
            WITH w AS(
                SELECT EXTRACT(WEEK FROM CURRENT_DATE)::int as week_index
            )
            UPDATE tavern_users
            SET reputation = ?, stand = ?, tournaments[w.week_index] = GREATEST(tournaments[w.week_index] + ?, 0), date_updated = CURRENT_TIMESTAMP
            FROM w
            WHERE id = ?
        """.trimIndent()

        // Both values come from settings, not from the arguments, and are read before connecting.
        val databaseData = settingsRepo.reputation.first() to settingsRepo.stand.first()

        // Database errors are treated as a failed update
        try {
            getConnection(true)?.use { conn ->
                conn.prepareStatement(sql).apply {
                    setInt(1, databaseData.first)
                    setInt(2, databaseData.second)
                    setInt(3, tournamentUp)
                    setInt(4, id)
                }.use {
                    // Zero affected rows means the server no longer has this id, so the stored id
                    // becomes -1 and the next checkRegistration registers again.
                    return if (it.executeUpdate() > 0) true else {
                        settingsRepo.setUserId(-1)
                        false
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached on exceptions and when no connection could be opened.
        return false
    }

    /**
     * Renames the user and refreshes date_updated; like updateUserRating it clears the local id
     * when no row matches.
     */
    suspend fun changeNickname(id: Int, newNick: String): ChangeNicknameResult {
        val sql = """
            UPDATE tavern_users
            SET nickname = ?, date_updated = CURRENT_TIMESTAMP
            WHERE id = ?
        """.trimIndent()
        try {
            getConnection(true)?.use { conn ->
                conn.prepareStatement(sql).apply {
                    setString(1, newNick)
                    setInt(2, id)
                }.use {
                    return if (it.executeUpdate() > 0) ChangeNicknameResult.Success else {
                        settingsRepo.setUserId(-1)
                        ChangeNicknameResult.Error
                    }
                }
            }
        } catch (e: Exception) {
        }
        return ChangeNicknameResult.Error
    }

    /**
     * Doubles as a heartbeat: the UPDATE refreshes date_updated, and RETURNING yields the stored
     * nickname plus the server's day of year, 1 to 366, in the session time zone.
     */
    private suspend fun getUserData(id: Int): GetUserResult {
        val sql = """
            UPDATE tavern_users
            SET date_updated = CURRENT_TIMESTAMP
            WHERE id = ?
            RETURNING nickname, EXTRACT(DOY FROM CURRENT_DATE)::int AS day
        """.trimIndent()
        try {
            getConnection(true)?.use { conn ->
                conn.prepareStatement(sql).apply { setInt(1, id) }.use {
                    it.executeQuery().use { set ->
                        return if (set.next()) GetUserResult.Success(set.getString("nickname"), set.getInt("day")) else {
                            settingsRepo.setUserId(-1)
                            GetUserResult.Error
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return GetUserResult.Error
    }

    /**
     * Cancellation flag for createGameSession: set when a session starts and cleared by
     * stopCreatingGameSession, it is checked between steps and on every pass of the waiting loop.
     */
    private var connectingRun = false

    /**
     * Lists users with positive reputation touched in the last 30 days, in whatever order the
     * server returns them; an empty list means nobody qualifies and null means failure.
     */
    fun getRating(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val rating = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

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

    /**
     * Reads this week's cell of each user's tournaments array and keeps users with a positive
     * score updated within 8 days; only tournament is filled, not rating.
     */
    fun getTournament(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val tournament = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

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

    /**
     * Uses the week containing the date seven days ago, so during ISO week 12 it reads
     * tournaments[11]. Returns up to three users with the highest positive scores in descending
     * order; stand is not selected and stays 0.
     */
    fun getTournamentBestPlayers(): List<User>? {
        try {
            val connection = getConnection(true) ?: return null
            val players = ArrayList<User>()

            connection.use {
                val statement = connection.createStatement()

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
     * True only when a row was removed; createGameSession calls it on rooms it created and
     * abandons, ignoring the result.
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

    /**
     * Only clears the flag; a running createGameSession notices at its next check and returns
     * Canceled, deleting any room it created.
     */
    fun stopCreatingGameSession() {
        connectingRun = false
    }

    /**
     * Tries to join a waiting room first and hosts a new one only when none is free or the seat
     * was taken meanwhile. callback receives FindingRooms, CreatingRoom and WaitingOpponent in
     * that order. Success carries a game with both players, Canceled follows
     * stopCreatingGameSession, and Error covers failed calls and a vanished room. Any room this
     * call created is deleted on every exit except Success.
     */
    suspend fun createGameSession(userId: Int, nickname: String, stand: Int, mood: Int, mods: String, callback: (step: CreatingGameStep) -> Unit): CreatingGameResult {
        var createdRoomId: Int? = null

        try {
            connectingRun = true
            callback(CreatingGameStep.FindingRooms)

            val freeRoomSearchingResult = searchFreeRoom()

            // Failure, meaning no waiting room, leaves freeRoomId null and moves on to hosting;
            // only Error aborts here.
            val freeRoomId: Int? = if (freeRoomSearchingResult is SearchingFreeRoomResult.Success) {
                freeRoomSearchingResult.id
            } else {
                null
            }

            if (freeRoomSearchingResult is SearchingFreeRoomResult.Error) {
                return CreatingGameResult.Error
            }

            if (freeRoomId != null) {
                if (!connectingRun) {
                    return CreatingGameResult.Canceled
                }

                val tryConnectToRoomResult = tryConnectToRoom(userId, nickname, stand, freeRoomId)

                if (tryConnectToRoomResult is TryConnectToRoomResult.Success) {
                    return CreatingGameResult.Success(tryConnectToRoomResult.data)
                }

                // A Failure here means another client claimed the seat first, so control falls
                // through to hosting a room of its own.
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

            createdRoomId = gameData.id

            callback(CreatingGameStep.WaitingOpponent)

            // Counts consecutive failed checks; a second failure in a row gives up the room
            var errorTimeOutCheck = 0

            // Each pass refreshes the room's date_updated through checkOpponentConnect; because
            // searchFreeRoom on any client deletes waiting rooms idle for over 6 seconds, this 500
            // ms polling also keeps the room alive.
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
                    // A failed check skips the 500 ms pause, so the retry follows immediately.
                    errorTimeOutCheck++
                }

                if (errorTimeOutCheck > 1) {
                    deleteRoom(gameData.id)
                    return CreatingGameResult.Error
                }
            }

            // Reached when stopCreatingGameSession cleared the flag during the wait.
            if (createdRoomId != null) {
                deleteRoom(createdRoomId)
            }

            return CreatingGameResult.Canceled
        } catch (e: Exception) {}

        // Exceptions anywhere above end up here, and the created room, if there is one, is
        // removed.
        if (createdRoomId != null) {
            deleteRoom(createdRoomId)
        }

        return CreatingGameResult.Error
    }

    /**
     * Uses the short timeout. Success carries a room id, Failure means no room still has player_2
     * set to 'no', and Error means the connection or query failed. The statement also purges
     * waiting rooms untouched for over 6 seconds and any room untouched for over 180 seconds, so
     * running games must keep touching date_updated.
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

    /**
     * Claims seat 2 by writing this player as "userId&nick&stand", e.g. "42&Bob&3". On success the
     * game has myInd 2 and lists this player first, then the host from player_1; connection and
     * query failures give Error.
     */
    private fun tryConnectToRoom(
        userId: Int,
        nick: String,
        stand: Int,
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
                    statement.setString(1, "$userId&$nick&$stand")
                    statement.setInt(2, id)

                    statement.executeQuery().use { resultSet ->
                        // The update only succeeds if the seat was still free, so the stored
                        // player_2 must be this user
                        if (resultSet.next() && resultSet.getString("player_2") == "$userId&$nick&$stand") {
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

    /**
     * Inserts a room with only player_1 set, so player_2 and both round arrays take their 'no'
     * defaults. The returned game has myInd 1 and a one-entry players list that
     * checkOpponentConnect later extends. Null covers both failure and an insert that returned no
     * id.
     */
    private fun createRoom(
        userId: Int,
        nick: String,
        stand: Int,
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
                    statement.setString(1, "$userId&$nick&$stand")
                    statement.setInt(2, mood)
                    statement.setString(3, mods)

                    statement.executeQuery().use { resultSet ->
                        if (resultSet.next()) {
                            return GameViewModel.CreatedGame(
                                id = resultSet.getInt("id"),
                                myInd = 1,
                                listOf("$userId&$nick&$stand"),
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

    /**
     * Doubles as the host's heartbeat by refreshing date_updated. Returns gameData unchanged while
     * player_2 is 'no' and a copy with player_2 appended once someone joins. It returns null when
     * the room row is gone or the call fails, which the waiting loop counts as an error.
     */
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

    /**
     * Only refreshes date_updated, keeping the room inside checkRoomUpdated's 20-second freshness
     * window and clear of searchFreeRoom's 180-second purge when there is no move to send.
     */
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
        // The opponent's slot is spliced in as in updateRoom: opponentInd 1 and round 2 read
        // player_1_rounds[2].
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
                            // Freshness is tested before content, so a room idle over 20 seconds
                            // reports NotFresh even when the opponent's slot holds a move.
                            if (rs.getBoolean("fresh")) {
                                val element = rs.getString("element")
                                if (element != "no") {
                                    // A stored "4_cat" becomes NewData(4, "cat").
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
        // Stores a finished game in tavern_chronics, from which getChronic later serves it. Rounds
        // are packed as line index followed directly by the word and joined with &, so (2, sun)
        // and (0, moon) give "2sun&0moon". getChronic reads back only the first character as the
        // index, so indexes must be single digits. Failures are silently dropped.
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
        // Picks a random chronic among the newest 100 ids that this user neither played in nor
        // completed. With a latest id of 250 the window is 151 to 250. LIKE "42&%" on both player
        // columns excludes games of user 42 without matching user 420, since & follows the id.
        val latestChronic = latestChronic() ?: return FindingChronicsResult.Error
        // -1 means the table is empty.
        if (latestChronic == -1) return FindingChronicsResult.Failure

        val startBound = max(1, latestChronic - 99)
        val endBound = latestChronic

        val allChronicsCompleted = settingsRepo.chronicsCompleted.first()
        // Only completed chronics within the current id range are kept
        val completedChronics = allChronicsCompleted.filter { it in startBound..endBound }
        // The ids are local integers, so they are inlined into the SQL text; an empty list leaves
        // the clause out entirely.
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
                    stmt.setString(3, "$userId&%")
                    stmt.setString(4, "$userId&%")
                    stmt.executeQuery().use { rs ->
                        if (rs.next()) {
                            val id = rs.getInt("id")
                            // The replaying user takes seat 1 and the recorded player_1 becomes
                            // the opponent; the chronic's player_2 is not used.
                            val players = listOf("$userId&$nickname&$stand", rs.getString("player_1"))
                            val mods = rs.getString("mods")
                            val mood = rs.getInt("mood")
                            // Reverses the packing of sendChronics: "2sun" becomes Round(2,
                            // "sun").
                            val rounds = rs.getString("rounds").split("&").map {
                                GameViewModel.Round(it.first().digitToInt(), it.drop(1))
                            }
                            val chronic = GameViewModel.CreatedGame(id, 1, players, mood, mods, rounds)

                            // The play counter is bumped on its own short connection, and its
                            // failure does not change the result.
                            incrementChronicPlayed(chronic.id)
                            // Saving the filtered list plus the new id also forgets completed ids
                            // that fell out of the window, so the stored set holds only ids from
                            // the current window.
                            settingsRepo.setChronicsCompleted(completedChronics + chronic.id)
                            return FindingChronicsResult.Success(chronic)
                        } else {
                            return FindingChronicsResult.Failure
                        }
                    }
                }
            }
        } catch (e: Exception) {}
        return FindingChronicsResult.Error
    }

    // Returns the highest chronic id, -1 if there are none, or null on failure.
    private fun latestChronic(): Int? = try {
        // getChronic and deleteOldChronics both derive their 100-id window from this value; a
        // connection that cannot be opened also yields null.
        getConnection(true)?.use { connection ->
            connection.createStatement().use { statement ->
                statement.executeQuery(
                    """SELECT id
FROM tavern_chronics
ORDER BY id DESC
LIMIT 1            """
                ).use {
                    if (!it.next()) -1 else it.getInt("id")
                }
            }
        }
    } catch (e: Exception) { null }

    /**
     * Returns every chronic in one list without paging; null on failure or when no connection
     * opens.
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
     * Best-effort counter used by getChronic; errors are swallowed.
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

    /**
     * True only when a row with this id was removed.
     */
    fun deleteChronic(id: Int): Boolean = try {
        getConnection(true)?.use {
            it.prepareStatement(
                """DELETE FROM tavern_chronics
WHERE id = ?"""
            ).use { statement ->
                statement.setInt(1, id)
                statement.executeUpdate() > 0
            }
        } ?: false
    } catch (e: Exception) { false }

    // Keeps only the 100 most recent chronics.
    fun deleteOldChronics(): Boolean {
        try {
            val latest = latestChronic() ?: return false
            // An empty table counts as success.
            if (latest == -1) return true
            // Same window as getChronic: a latest id of 250 gives 151, deleting ids 1 to 150,
            // while with 60 max keeps the bound at 1 and nothing is deleted.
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

    /**
     * Returns every user with this week's and last week's tournament cells, the full tournaments
     * array and both timestamps in epoch milliseconds; on failure the exception is kept in ex
     * before returning null.
     */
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
                                tournament = it.getInt("tournament")
                                preTournament = it.getInt("pre_tournament")
                                allTournaments = (it.getArray("tournaments").array as Array<Int>).toList()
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
        ex = e
        null
    }

    /**
     * A deleted user's client finds no row on its next getUserData, updateUserRating or
     * changeNickname and then resets its stored id to -1.
     */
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

    /**
     * IF NOT EXISTS lets repeated calls succeed without altering an existing table. tournaments
     * starts as 53 zeros, one slot per ISO week number used by the tournament queries.
     */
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

    /**
     * Each player gets six round slots preset to 'no', the marker checkRoomUpdated treats as no
     * move yet; player_2 = 'no' is what searchFreeRoom looks for as a free seat.
     */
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

    /**
     * rounds holds the packed string from sendChronics and is limited to 64 characters by the
     * column type.
     */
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

    /**
     * UNIQUE(key) means getSett matches at most one row and a second addSett with the same key
     * fails.
     */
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
     * False when no connection opens or the statement throws, true otherwise.
     */
    private fun createTable(query: String): Boolean {
        try {
            getConnection(true)?.use {
                it.createStatement().use { statement -> statement.execute(query) }
            } ?: return false
        } catch (e: Exception) { return false }
        return true
    }

    /**
     * Implemented in the library loaded by the companion; getConnection uses its result as the
     * connection password.
     */
    external fun getNickname(): String

    /**
     * True also when the table did not exist, because of IF EXISTS; a name failing the identifier
     * check returns false before any connection is opened.
     */
    fun deleteTable(name: String): Boolean {
        val query = "DROP TABLE IF EXISTS &"
            .replace("&", name)
        // Table names can't be bound as parameters, so only plain identifiers are accepted
        if (!name.matches(Regex("[A-Za-z0-9_]+"))) return false
        try {
            val connection = getConnection(true) ?: return false
            connection.use {
                it.createStatement().use { statement -> statement.execute(query) }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Lists base tables of the public schema and keeps only names with the tavern_ prefix, such as
     * tavern_users.
     */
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
                            val tableName = resultSet.getString("table_name")
                            if (tableName.startsWith("tavern_")) list.add(tableName)
                        }
                    }
                }
            }
            return list
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Seeds the ads_type setting with "0"; fails once that key already exists.
     */
    fun addSettAdsType(): Boolean {
        val sett = Sett(
            id = 0,
            key = PARAMETER_ADS_TYPE,
            value = "0"
        )
        return addSett(sett)
    }

    /**
     * Seeds app_min_vers with "1"; like addSettAdsType it fails once the key exists.
     */
    fun addSettAppMinVers(): Boolean {
        // минимальная версия приложения
        val sett = Sett(
            id = 0,
            key = PARAMETER_MIN_VERS,
            value = "1"
        )
        return addSett(sett)
    }

    /**
     * The id in sett is ignored, since SERIAL assigns it; a duplicate key throws and becomes
     * false.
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

    /**
     * Matches by id and returns true only when a row was removed.
     */
    fun deleteSett(id: Int): Boolean {
        try {
            val connection = getConnection(true) ?: return false
            return connection.use { it ->
                val query = "DELETE FROM tavern_settings WHERE id = ?"
                it.prepareStatement(query).use { statement ->
                    statement.setInt(1, id)
                    val rowsAffected = statement.executeUpdate()
                    rowsAffected > 0
                }
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Changes only the value and locates the row by id, not key, so sett must carry the real id,
     * as returned by getSett or getAllSetts.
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

    /**
     * Null both when the key is absent and on failure, so callers cannot tell the two apart.
     */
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

    /**
     * Whole settings table in server order; null only on failure.
     */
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

    /**
     * Copies each room, converting the text arrays element-wise to strings and the timestamps to
     * epoch milliseconds.
     */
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
                                    mood = mood,
                                    mods = mods,
                                    rounds1 = player1Rounds.map { it.toString() }
                                        .toMutableList(),
                                    rounds2 = player2Rounds.map { it.toString() }
                                        .toMutableList(),
                                    dateUpdated = dateUpdate.time,
                                    dateCreated = dateCreate.time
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


    /**
     * Row of tavern_settings; addSettAdsType and addSettAppMinVers build it with id 0 before
     * insertion.
     */
    data class Sett(val id: Int, val key:String, val value:String)

    /**
     * day is the server's day of year that drives checkRegistration's daily reset.
     */
    sealed class GetUserResult{

        data class Success(val nickname:String, val day:Int):GetUserResult()
        object Error: GetUserResult()

    }

    /**
     * NotFound means the statement ran but no room with that id existed.
     */
    sealed class UpdateRoomResult{
        object Success: UpdateRoomResult()
        object NotFound: UpdateRoomResult()
        object Error: UpdateRoomResult()
    }

    sealed class CheckRoomResult{
        data class NewData(val indLine: Int, val word: String): CheckRoomResult()
        object OldData: CheckRoomResult()
        object NotFresh: CheckRoomResult()
        object NotFound: CheckRoomResult()
        object Error: CheckRoomResult()
    }

    /**
     * Failure means the room was reached but its second seat was no longer free.
     */
    sealed class TryConnectToRoomResult{
        data class Success(val data: GameViewModel.CreatedGame):TryConnectToRoomResult()
        object Error: TryConnectToRoomResult()
        object Failure: TryConnectToRoomResult()
    }

    /**
     * Failure means no waiting room exists, as opposed to Error for a failed call.
     */
    sealed class SearchingFreeRoomResult{
        data class Success(val id:Int):SearchingFreeRoomResult()
        object Error: SearchingFreeRoomResult()
        object Failure: SearchingFreeRoomResult()
    }

    /**
     * Failure means no eligible chronic in the current window, including an empty table.
     */
    sealed class FindingChronicsResult{
        data class Success(val data: GameViewModel.CreatedGame):FindingChronicsResult()
        object Error: FindingChronicsResult()
        object Failure: FindingChronicsResult()

    }

    /**
     * Canceled is returned only after stopCreatingGameSession cleared the flag.
     */
    sealed class CreatingGameResult{
        data class Success(val data: GameViewModel.CreatedGame):CreatingGameResult()
        object Error: CreatingGameResult()
        object Canceled: CreatingGameResult()
    }

    /**
     * Progress stages handed to createGameSession's callback.
     */
    sealed class CreatingGameStep{
        object CreatingRoom:CreatingGameStep()
        object FindingRooms:CreatingGameStep()
        object WaitingOpponent:CreatingGameStep()
        object ConnectingToRoom:CreatingGameStep()
    }
}
