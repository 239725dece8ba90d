/*
 * Holds a dialog button's image value, its enabled state (true unless set), and the click
 * callback.
 */
package ru.elvaNex.src.modules

data class DialogButton(
    val image: Int,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
