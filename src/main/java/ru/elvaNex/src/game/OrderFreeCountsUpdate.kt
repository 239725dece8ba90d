/*
 * Returns a copy of an order in which each item's free count is replaced by the count for its
 * type. For example, every Pivo item gets pivo.
 */
package ru.elvaNex.src.game

internal class OrderFreeCountsUpdate {
    operator fun invoke(
        order: GameViewModel.UiStateOrder,
        pivo: Int,
        medovuha: Int,
        sbiten: Int
    ) = order.copy(
        items = order.items.map { it.copy(free = when (it.type) {
            GameViewModel.OrderTypes.Pivo -> pivo
            GameViewModel.OrderTypes.Medovuha -> medovuha
            GameViewModel.OrderTypes.Sbiten -> sbiten
        }) }
    )
}
