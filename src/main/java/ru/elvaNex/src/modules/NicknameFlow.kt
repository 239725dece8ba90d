/*
 * Exposes the nickname as a Flow<String>. Each collect call runs upstream with a NicknameCollector
 * wrapping the caller's collector.
 */
package ru.elvaNex.src.modules

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NicknameFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(
        collector: FlowCollector<String>
    ) { upstream.collect(
        NicknameCollector(collector)
    ) }
}
