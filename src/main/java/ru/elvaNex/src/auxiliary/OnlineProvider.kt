package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import ru.elvaNex.src.modules.SettingsRepository
import ru.elvaNex.src.modules.randomNickname

class OnlineProvider(
    private val settingsRepo: SettingsRepository
) : ViewModel() {

    companion object {
        const val CHRONICS_GATE = 100
        const val PARAMETER_ADS_TYPE = "ads_type"
        const val PARAMETER_MIN_VERS = "app_min_vers"
        const val TYPE_LIST_USERS_RATING = 1
        const val TYPE_LIST_USERS_TOURNAMENT = 2

        init {
            System.loadLibrary("my_native_lib")
        }
    }

    private var connectingRun = false
    var ex: Exception? = null
    private var userChecking = false

    /** Статус проверки пользователя. */
    private val _userChecked = MutableStateFlow(false)
    val userChecked: StateFlow<Boolean> = _userChecked.asStateFlow()

    private fun getConnection(longTime: Boolean = false): Connection? {
        val properties = Properties()

        val timeout = if (longTime) "15" else "5"
        properties.setProperty("user", StandsProvider.getMyStand(0).take(10))
        properties.setProperty("password", getNickname())
        properties.setProperty("options", "-c timezone=Europe/Moscow")
        properties.setProperty("connectTimeout", timeout)
        properties.setProperty("socketTimeout", timeout)

        return try {
            DriverManager.getConnection(StandsProvider.getMyStand(1), properties).apply {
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
        if (userChecking) return null
        userChecking = true

        try {
            var id = settingsRepo.getUserId().first()
            if (id <= 0) registration()?.also {
                settingsRepo.setUserId(it)
                id = it
            } ?: run {
                userChecking = false
                return null
            }

            if (userChecked.value) {
                userChecking = false
                return id
            }

            val result = getUserData(id)
            if (result is GetUserResult.Success) {
                _userChecked.value = true

                settingsRepo.setNickname(result.nickname)
                val day = settingsRepo.getDayFromServer().first()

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
        var nick = settingsRepo.getNickname().first()
        val rep = settingsRepo.getReputation().first()
        val stand = settingsRepo.getStand().first()

        if (nick.isEmpty()) {
            nick = randomNickname()
            settingsRepo.setNickname(nick)
        }

        try {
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

}
