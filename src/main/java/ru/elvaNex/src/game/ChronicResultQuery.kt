/*
 * Fetches a chronic for one user, nickname and stand from the online provider.
 */
package ru.elvaNex.src.game

internal class ChronicResultQuery(private val viewModel: GameViewModel, private val userId: Int?, private val nickname: String, private val stand: Int) {
	/**
	 * The !! throws a NullPointerException when userId is null, so callers must pass an id.
	 */
	suspend fun run() = viewModel.onlineProvider.getChronic(userId!!, nickname, stand)
}
