/*
 * Assembles the single shared AppColorScheme from ARGB colour literals and a Material 3 dark
 * scheme. It builds the scheme once, inside run, when this top-level value is first initialized.
 */
package ru.elvaNex.src.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

val appColorScheme: AppColorScheme = run {
    // Literals are 0xAARRGGBB, so an alpha of 0x77 (119 of 255) makes this colour about 47%
    // opaque.
    val navigationBar = Color(0x77000000)
    val textColorDisabled = Color(0x99EEEEEE)
    val colorDialogTransparent = Color(0x99000000)
    val textGreen = Color(0xFF00A700)
    val lineLetterUsedBackground = Color(0xFF38261D)
    val lineLetterUnusedBackground = Color(0xFF754F3C)
    val letterModLetter = Color(0xFFC26D6B)
    val letterModWord = Color(0xFF7F82BB)
    val butWriteGreen = Color(0xFF234F13)
    val letterBorder = Color(0xFF999999)
    val profileCard = Color(0x44000000)
    val textButton = Color(0xFFE0C789)

    // Roles not passed here keep darkColorScheme's own defaults. The 0x66 alpha on secondary (102
    // of 255) makes it 40% opaque.
    val base = darkColorScheme(
        primary = Color(0xFF54342B),
        onPrimary = Color(0xFFEDE7D6),
        secondary = Color(0x66F09B59),
        onSecondary = Color(0xFFEDE7D6),
        secondaryContainer = Color(0x66F09B59),
        tertiary = Color(0xFF7D5260),
        onTertiary = Color(0xFFEDE7D6),
        background = Color(0xFF000000),
        onBackground = Color(0xFFEDE7D6),
        surface = Color(0xFF2B1D16),
        onSurface = Color(0xFF111111),
        onSurfaceVariant = Color(0xFF111111),
        error = Color(0xFFFF4A4A)
    )
    // The arguments are named, so their order here need not follow the constructor's declaration
    // order.
    AppColorScheme(
        navigationBar = navigationBar,
        letterModWord = letterModWord,
        profileCard = profileCard,
        letterModLetter = letterModLetter,
        textColorDisabled = textColorDisabled,
        lineLetterUsedBackground = lineLetterUsedBackground,
        lineLetterUnusedBackground = lineLetterUnusedBackground,
        colorDialogTransparent = colorDialogTransparent,
        textGreen = textGreen,
        textButton = textButton,
        butWriteGreen = butWriteGreen,
        letterBorder = letterBorder,
        base = base
    )
}
