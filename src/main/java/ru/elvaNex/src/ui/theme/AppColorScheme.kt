/*
 * Bundles the app's own named colours with a Material 3 ColorScheme in base. Screens can then read
 * both the extra colours and the standard theme roles from one value, and as a data class it
 * offers copy and equality.
 */
package ru.elvaNex.src.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

data class AppColorScheme(
    val navigationBar: Color,
    val textColorDisabled: Color,
    val colorDialogTransparent: Color,
    val textGreen: Color,
    val lineLetterUsedBackground : Color,
    val letterModLetter: Color,
    val letterModWord: Color,
    val butWriteGreen: Color,
    val lineLetterUnusedBackground : Color,
    val letterBorder: Color,
    val profileCard : Color,
    val textButton : Color,
    val base: ColorScheme,
)
