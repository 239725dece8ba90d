/*
 * Turns a preferences flow into a flow of the best line. Each collect call collects upstream once,
 * wrapping the caller's collector in a new BestWordCollector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ru.elvaNex.src.game.GameViewModel

class BestWordFlow(
    private val upstream: Flow<Preferences>
) : Flow<GameViewModel.Line?> {
    override suspend fun collect(
        collector: FlowCollector<GameViewModel.Line?>
    ) {
        upstream.collect(
            BestWordCollector(collector)
        )
    }
}
