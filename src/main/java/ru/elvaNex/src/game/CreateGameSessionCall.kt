/*
 * Starts an online game session for a user, passing a random mood and the view model's random
 * mods. While matchmaking runs, each reported step is turned into a loading dialog on the view
 * model.
 */
package ru.elvaNex.src.game

import ru.elvaNex.src.auxiliary.MoodProvider
import ru.elvaNex.src.auxiliary.OnlineProvider

internal class CreateGameSessionCall(private val viewModel: GameViewModel, private val userId: Int?, private val nickname: String, private val stand: Int) {
	suspend fun run(): OnlineProvider.CreatingGameResult {
		// The !! requires a non-null userId. In the trailing lambda, the three room steps all show
		// the table-search message, and WaitingOpponent shows the opponent-wait message.
		return viewModel.onlineProvider.createGameSession(
			userId!!, nickname, stand,
			MoodProvider.random(),
			viewModel.randMods()
		) {
			// Show the loading dialog matching the current matchmaking step
			when (it) {
				is OnlineProvider.CreatingGameStep.CreatingRoom,
				is OnlineProvider.CreatingGameStep.ConnectingToRoom,
				is OnlineProvider.CreatingGameStep.FindingRooms -> viewModel.showDialog(GameViewModel.DialogState.Loading(message = "Поиск свободного стола"), false)
				is OnlineProvider.CreatingGameStep.WaitingOpponent -> viewModel.showDialog(GameViewModel.DialogState.Loading(message = "Ожидание оппонента"), false)
			}
		}
	}
}
