package ru.elvaNex.src.screens.home

/**
 * Проверка регистрации пользователя
 */
internal suspend fun HomeViewModel.checkRegistration(): Int? = onlineProvider.checkRegistration()
