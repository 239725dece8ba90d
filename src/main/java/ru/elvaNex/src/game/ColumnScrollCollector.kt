/*
 * Wraps a callback as a flow collector, passing every emitted column scroll position straight to
 * onScroll.
 */
package ru.elvaNex.src.game

import kotlinx.coroutines.flow.FlowCollector

private fun ColumnScrollCollector(onScroll: (ru.elvaNex.src.game.ColumnScrollPos) -> kotlin.Unit): kotlinx.coroutines.flow.FlowCollector<ru.elvaNex.src.game.ColumnScrollPos> {
    return FlowCollector { value: ru.elvaNex.src.game.ColumnScrollPos ->
        onScroll(value)
    }
}
