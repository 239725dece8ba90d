/*
 * Moves the given letter back to the available pool by its ind.
 */
package ru.elvaNex.src.game

class ReturnLetterAction(
    private val vm: GameViewModel,
    private val letter: GameViewModel.LetterFromSet
) : () -> Unit {
    override fun invoke() {
        vm.returnLetterToAvailabled(letter.ind)
    }
}
