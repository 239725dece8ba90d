package ru.elvaNex.src.game

/**
 * Both values default to 0, so a new instance points at the start of a column.
 */
data class ColumnScrollPos(
    val index: Int = 0,
    val offset: Int = 0,
)
