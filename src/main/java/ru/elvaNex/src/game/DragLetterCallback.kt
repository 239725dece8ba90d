/*
 * Turns drag deltas into reorders of the used letters, swapping with a neighbour through the view
 * model when the offset passes half a step.
 */
package ru.elvaNex.src.game

class DragLetterCallback(
    private val stepPx: Float,
    private val index: Int,
    private val vm: GameViewModel,
    private val dragOffset: androidx.compose.runtime.MutableFloatState,
    private val usedLetters: androidx.compose.runtime.State<List<GameViewModel.LetterFromSet>>
) : (Float) -> Unit {
    // Swaps the letter with its neighbour once the drag passes half a step.
    override fun invoke(change: Float) {
        dragOffset.floatValue += change
        if (dragOffset.floatValue > stepPx / 2f && index < usedLetters.value.lastIndex) {
            vm.moveUsedLetter(index, index + 1)
            // Taking off a full step keeps the letter under the finger: with stepPx 100, an offset
            // of 60 becomes -40 after the move right.
            dragOffset.floatValue -= stepPx
        } else if (dragOffset.floatValue < -stepPx / 2f && index > 0) {
            vm.moveUsedLetter(index, index - 1)
            dragOffset.floatValue += stepPx
        }
    }
}
