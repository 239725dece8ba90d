/*
 * Builds the app's Material3 typography: a font family loaded from one font resource, and a
 * Typography whose fifteen styles are Material3's defaults with that family put in. Sizes,
 * weights, line heights and letter spacing come unchanged from the defaults.
 */
package ru.elvaNex.src.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import ru.elvaNex.src.R

/**
 * The game's own font, used by every text style of the theme.
 */
val appFontFamily = FontFamily(Font(R.font.words_battle_font))

/**
 * Material3's default sizes with the game's font in every style.
 */
fun appTypography(): Typography {
    // A default Typography is built only to read its styles; each copy below changes just
    // fontFamily.
    val base = Typography()
    // A style left out of this constructor would fall back to Material3's default font instead of
    // the game's.
    return Typography(
        displayLarge = base.displayLarge.copy(fontFamily = appFontFamily),
        displayMedium = base.displayMedium.copy(fontFamily = appFontFamily),
        displaySmall = base.displaySmall.copy(fontFamily = appFontFamily),
        headlineLarge = base.headlineLarge.copy(fontFamily = appFontFamily),
        headlineMedium = base.headlineMedium.copy(fontFamily = appFontFamily),
        headlineSmall = base.headlineSmall.copy(fontFamily = appFontFamily),
        titleLarge = base.titleLarge.copy(fontFamily = appFontFamily),
        titleMedium = base.titleMedium.copy(fontFamily = appFontFamily),
        titleSmall = base.titleSmall.copy(fontFamily = appFontFamily),
        bodyLarge = base.bodyLarge.copy(fontFamily = appFontFamily),
        bodyMedium = base.bodyMedium.copy(fontFamily = appFontFamily),
        bodySmall = base.bodySmall.copy(fontFamily = appFontFamily),
        labelLarge = base.labelLarge.copy(fontFamily = appFontFamily),
        labelMedium = base.labelMedium.copy(fontFamily = appFontFamily),
        labelSmall = base.labelSmall.copy(fontFamily = appFontFamily)
    )
}
