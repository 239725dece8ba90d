/*
 * Loads every setting through onlineProvider and returns its nullable list unchanged.
 */
package ru.elvaNex.src.screens.home

import ru.elvaNex.src.auxiliary.OnlineProvider

internal suspend fun HomeViewModel.loadSettings(): List<OnlineProvider.Sett>? = onlineProvider.getAllSetts()
