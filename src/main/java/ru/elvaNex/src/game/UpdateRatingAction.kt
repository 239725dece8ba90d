package ru.elvaNex.src.game

import kotlin.jvm.internal.Ref

internal class UpdateRatingAction(private val viewModel: GameViewModel, private val userId: Int, private val ratingUp: Ref.IntRef) {
	suspend fun run() {
		// Retry once if the first update was not accepted
		if (!viewModel.onlineProvider.updateUserRating(userId, ratingUp.element)) {
			// At most two attempts; this result is not checked.
			viewModel.onlineProvider.updateUserRating(userId, ratingUp.element)
		}
	}
}
