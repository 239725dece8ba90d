/*
 * Robolectric test that the app's packaged resources load: the app name string, a bitmap drawable,
 * the font, and the dictionary asset read through AssetsRepository.
 */
package ru.elvaNex.src

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.res.ResourcesCompat
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elvaNex.src.modules.AssetsRepository

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun stringDrawableFontAndDictionaryLoad() {
        assertEquals("Слово за слово", context.getString(R.string.app_name))
        val button = context.getDrawable(R.drawable.button_play) as BitmapDrawable
        assertTrue(button.bitmap.width > 0)
        assertNotNull(ResourcesCompat.getFont(context, R.font.words_battle_font))

        // dictionary() is suspending, so runBlocking holds the test thread until the whole word
        // list is read.
        val words = runBlocking { AssetsRepository(context.assets).dictionary() }
        assertTrue(words.size > 1000)
        // Every word must be non-empty and made only of lowercase Cyrillic letters а through я,
        // with ё excluded.
        assertTrue(words.all { w -> w.isNotEmpty() && w.all { it in 'а'..'я' && it != 'ё' } })
        assertTrue(words.any { it.length in 2..4 } && words.any { it.length == 6 })
    }
}
