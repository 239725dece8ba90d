/*
 * Asks the view model's online provider for the setting keyed by PARAMETER_MIN_VERS, and the
 * result may be null.
 */
package ru.elvaNex.src.game

import ru.elvaNex.src.auxiliary.OnlineProvider

internal class AppVersionSettQuery(private val viewModel: GameViewModel) {
	suspend fun run(): OnlineProvider.Sett? {
		return viewModel.onlineProvider.getSett(OnlineProvider.PARAMETER_MIN_VERS)
	}
}
