package ru.elvaNex.src.game

import kotlinx.coroutines.flow.update

internal class BuyOrderAction(private val item: GameViewModel.OrderItem, private val viewModel: GameViewModel) {
	suspend fun run() {
		// A free order is spent before coins, so coins are charged only when no free ones of this
		// type remain; without either, nothing is ordered.
		if (item.free > 0) {
			when (item.type) {
				GameViewModel.OrderTypes.Pivo -> with(viewModel) { settingsRepo.upFreePivos(-1) }
				GameViewModel.OrderTypes.Medovuha -> with(viewModel) { settingsRepo.upFreeMedovuhas(-1) }
				GameViewModel.OrderTypes.Sbiten -> with(viewModel) { settingsRepo.upFreeSbitens(-1) }
			}
		} else if (viewModel.coins.value >= item.cost) {
			with(viewModel) {
				// Paying with coins hides the open dialog before the balance drops.
				hideDialog(true)
				settingsRepo.upCoins(-item.cost)
			}
		} else return
		viewModel._uiStateOrder.update {
			it.copy(used = it.used + 1)
		}
		viewModel.confirmAmplifier(item.type)
	}
}
