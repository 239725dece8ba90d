/*
 * Lets a span function that takes a letter be called with an index: the index picks the letter
 * from items, and the scope is passed through unchanged.
 */
package ru.elvaNex.src.game

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class AvailableLettersSpan(
    private val span: Function2<LazyGridItemSpanScope, GameViewModel.LetterFromSet, GridItemSpan>,
    private val items: List<GameViewModel.LetterFromSet>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
