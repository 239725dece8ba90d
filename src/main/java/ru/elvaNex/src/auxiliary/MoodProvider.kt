/*
 * Keeps the table of moods that change scoring, looks a mood up by id, and applies its letter or
 * word bonus to a score. Each mood is either a `MoodChar`, which applies per letter, or a
 * `MoodWord`, which applies per word. Each apply function finds the mood by id in `moods`, then
 * chooses its effect by id and by subtype. An id not found in the table leaves the score as it is.
 */
package ru.elvaNex.src.auxiliary

class MoodProvider {
    companion object{
        const val MOOD_LETTERS_FISH = 101
        const val MOOD_LETTERS_SEA = 102
        const val MOOD_LETTERS_HEALTH = 103
        const val MOOD_LETTERS_WEATHER = 104
        const val MOOD_LETTERS_LOVE = 105
        const val MOOD_LETTERS_SVADBA = 106
        const val MOOD_MUSIC = 107

        /**
         * `MOOD_NAKAL` is stored as a `MoodChar` with no letters. Its effect comes only from the
         * id check in `applyLetterMod`, not from a letter list.
         */
        const val MOOD_NAKAL = 151

        const val MOOD_SCOROGOVORKI = 201
        const val MOOD_NO_DRINK = 202
        const val MOOD_QUIET = 203

        /**
         * Lookups use `find`, so if two entries ever shared an id, only the first would be used.
         */
        val moods = listOf<Mood>(
            Mood.MoodChar(id = MOOD_LETTERS_FISH, title = "Диалоги о рыбалке", description = "х2 очков за буквы Р,Ы,Б,А", listOf('р', 'ы', 'б', 'а')),
            Mood.MoodChar(id = MOOD_LETTERS_SEA, title = "Морские байки", description = "х2 очков за буквы М,О,Р,Е", listOf('м', 'о', 'р', 'е')),
            Mood.MoodChar(id = MOOD_LETTERS_HEALTH, title = "Тосты за здравие", description = "х2 очков за буквы З,Д,Р,А,В,И,Е", listOf('з', 'д', 'р', 'а', 'в', 'и', 'е')),
            Mood.MoodChar(id = MOOD_LETTERS_WEATHER, title = "Разговоры о погоде", description = "х2 очков за буквы П,О,Г,Д,А", listOf('п', 'о', 'г', 'д', 'а')),
            Mood.MoodChar(id = MOOD_LETTERS_LOVE, title = "Выпьем за любовь", description = "х2 очков за буквы Л,Ю,Б,О,В,Ь", listOf('л', 'ю', 'б', 'о', 'в', 'ь')),
            Mood.MoodChar(id = MOOD_LETTERS_SVADBA, title = "Свадебный пир", description = "х2 очков за буквы Г,О,Р,Ь,К", listOf('г', 'о', 'р', 'ь', 'к')),
            Mood.MoodChar(id = MOOD_MUSIC, title = "Песни на-а-распев", description = "х2 очков за гласные буквы", listOf('у', 'е', 'э', 'о', 'а', 'ы', 'я', 'и', 'ю')),
            Mood.MoodChar(id = MOOD_NAKAL, title = "Обстановка накаляется", description = "С каждым раундом очки за буквы увеличиваются на 1"),
            Mood.MoodWord(id = MOOD_SCOROGOVORKI, title = "Хмельные скороговорки", description = "+10 очков за слово, если в нем есть повторяющиеся буквы"),
            Mood.MoodWord(id = MOOD_NO_DRINK, title = "Бочонки опустели", description = "Заказы не принимаются"),
            Mood.MoodWord(id = MOOD_QUIET, title = "Тихий вечер", description = "Обычная игра без дополнительных условий")
        )

        val tutorialMood = MOOD_LETTERS_FISH

        /**
         * Any of the eleven moods can be picked, word moods included, each with equal chance.
         */
        fun random() = moods.random().id
        /**
         * An unknown id falls back to the quiet mood. Since that mood is in the list, this lookup
         * does not yield null.
         */
        fun getMood(id: Int) = moods.find { it.id == id } ?: moods.find { it.id == MOOD_QUIET }

        sealed interface Mood {
            val id: Int
            val title: String
            val description: String
            data class MoodWord(override val id: Int, override val title: String, override val description: String, val scores: Int = 0) : Mood
            data class MoodChar(override val id: Int, override val title: String, override val description: String,
                                val letters: List<Char> = emptyList()) : Mood
        }

        /**
         * For example, 3 points for 'р' under the fishing mood gives 6. Under `MOOD_NAKAL` in
         * round 4 it gives 3 + 3 = 6, and round 1 adds nothing. Letters are matched exactly, so
         * only lowercase letters are doubled.
         */
        fun applyLetterMod(score: Int, letter: Char, letterMood: Int, round: Int): Int {
            return moods.find { it.id == letterMood }?.let {
                if (it.id == MOOD_NAKAL) score + (round - 1) else {
                    if (it is Mood.MoodChar && it.letters.contains(letter)) score * 2 else score
                }
            } ?: score
        }

        /**
         * Repetition is found by comparing length with the count of distinct characters. For
         * "молоко", 6 characters against 3 distinct adds 10 just once, however many letters
         * repeat. The comparison is case-sensitive.
         */
        fun applyWordMod(score: Int, word: String, wordMood: Int): Int {
            return moods.find { it.id == wordMood }?.let {
                if (it is Mood.MoodWord && it.id == MOOD_SCOROGOVORKI) {
                    if (word.length != word.toSet().size) score + 10 else score
                } else score
            } ?: score
        }
    }
}
