package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.first
import ru.elvaNex.src.modules.SettingsRepository

class OnlineProvider(private val settingsRepo: SettingsRepository) : ViewModel() {

    sealed class ChangeNicknameResult {
        object Success : ChangeNicknameResult()
        object Error : ChangeNicknameResult()
    }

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

        val databaseData = settingsRepo.getReputation().first() to settingsRepo.getStand().first()

        // Database errors are treated as a failed update
        try {
            getConnection(true)?.use { conn ->
                conn.prepareStatement(sql).apply {
                    setInt(1, databaseData.first)
                    setInt(2, databaseData.second)
                    setInt(3, tournamentUp)
                    setInt(4, id)
                }.use {
                    return if (it.executeUpdate() > 0) true else {
                        settingsRepo.setUserId(-1)
                        false
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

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

}
