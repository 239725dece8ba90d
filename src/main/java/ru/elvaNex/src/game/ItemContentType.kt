package ru.elvaNex.src.game

private fun ItemContentType(items: kotlin.collections.List<ru.elvaNex.src.game.GameViewModel.Line>): (Int) -> kotlin.Any? {
    // With null for every index, all lines share one reusable type.
    return { index: Int ->
        items[index]
        // No content type is assigned to lines
        null
    }
}
