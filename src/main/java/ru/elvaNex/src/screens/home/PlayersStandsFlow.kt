/*
 * Exposes the player's stands as a cold flow that recomputes them each time any of the source
 * flows emits.
 */
package ru.elvaNex.src.screens.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

import ru.elvaNex.src.auxiliary.StandsProvider

/**
 * Объединяет [flows] и при каждом их изменении отдаёт стенды игрока из [StandsProvider].
 */
class PlayersStandsFlow(
    private val flows: Array<Flow<List<StandsProvider.Stand>>>,
    private val viewModel: HomeViewModel,
) : Flow<List<StandsProvider.Stand>> {
    override suspend fun collect(collector: FlowCollector<List<StandsProvider.Stand>>) {
        // combine emits only after every source has emitted once. Their values are discarded and
        // the stands are read again from the repository, so the sources only act as change
        // triggers.
        combine(*flows) {
            StandsProvider.getPlayersStands(viewModel.settingsRepo)
        }.collect(collector)
    }
}
