/*
 * Sends a copy of the view model's current content value to the online provider as chronics.
 */
package ru.elvaNex.src.game

internal class SendChronicsAction(private val viewModel: GameViewModel) {
	suspend fun run() {
		viewModel.onlineProvider.sendChronics(viewModel._content.value.copy())
	}
}
