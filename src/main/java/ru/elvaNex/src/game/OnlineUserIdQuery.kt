/*
 * Runs the same registration check as ChronicsUserIdQuery and returns a user id or null.
 */
package ru.elvaNex.src.game

internal class OnlineUserIdQuery(private val viewModel: GameViewModel) {
	suspend fun run(): Int? {
		return viewModel.onlineProvider.checkRegistration()
	}
}
