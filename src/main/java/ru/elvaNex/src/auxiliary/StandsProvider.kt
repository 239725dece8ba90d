/*
 * Holds a fixed catalogue of stands and helpers that match it against the player's opened-stand
 * ids from SettingsRepository. Each helper that reads openedStands takes only its current value
 * with first(), so a call sees one snapshot and does not follow later changes. newStand picks a
 * random stand the player lacks, setStand passes a choice on to the repository, and getStand and
 * getPlayersStands turn ids back into entries. getMyStand builds a string from a masked character
 * table. Everything lives in the companion object, so no instance is needed.
 */
package ru.elvaNex.src.auxiliary

import kotlinx.coroutines.flow.first
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.SettingsRepository

class StandsProvider {
    companion object {
        private const val SOME_STAND = 66
        /**
         * Ids here run 0 to 17 in list order. Lookups match on id, not position, so ids must stay
         * unique, while default reads position 0.
         */
        val stands = listOf(
            Stand(
                0,
                R.drawable.avatar_guest_mug,
                "Кружка посетителя",
                "Выдается всем гостям."
            ),
            Stand(
                1,
                R.drawable.avatar_sun_flower,
                "Солнечный цветок",
                "Будто сорван в саду за трактиром.",
            ),
            Stand(
                2,
                R.drawable.avatar_forest_landlord,
                "Хозяин леса",
                "Любит медовуху не меньше чем малину."
            ),
            Stand(
                3,
                R.drawable.avatar_bear_sign,
                "Медвежий след",
                "Если идти по таким следам, можно выйти к мёду. Или к беде."
            ),
            Stand(
                4,
                R.drawable.avatar_lightning,
                "Гнев небес",
                "Выжжено, словно ударом молнии."
            ),
            Stand(
                5,
                R.drawable.avatar_crossed_steel,
                "Скрещённая сталь",
                "Символ силы, чести и готовности к бою."
            ),
            Stand(
                6,
                R.drawable.avatar_wolf,
                "Вожак стаи",
                "Взгляд, от которого даже пиво кажется крепче."
            ),
            Stand(
                7,
                R.drawable.avatar_candle,
                "Свеча",
                "Добавляет уют в ненастный вечер."
            ),
            Stand(
                8,
                R.drawable.avatar_campfire,
                "Костёр на привале",
                "Пахнет дымом и долгими историями."
            ),
            Stand(
                9,
                R.drawable.avatar_feather,
                "Перо летописца",
                "Таким заносят сыгранные партии в хроники трактира."
            ),
            Stand(
                10,
                R.drawable.avatar_fist,
                "Кулак",
                "Тот самый аргумент, когда слова уже закончились."
            ),
            Stand(
                11,
                R.drawable.avatar_book,
                "Раскрытая книга",
                "Для тех, кто любит читать под потрескивание поленьев."
            ),
            Stand(
                12,
                R.drawable.avatar_shield,
                "Щит ветерана",
                "Навевает мысли о былых походах к дальним рубежам."
            ),
            Stand(
                13,
                R.drawable.avatar_scroll,
                "Старинный свиток",
                "Говорят, на нём записан рецепт лучшей медовухи."
            ),
            Stand(
                14,
                R.drawable.avatar_owl,
                "Сова",
                "Бесшумная гостья серебряной ночи."
            ),
            Stand(
                15,
                R.drawable.avatar_hare,
                "Зайка",
                "Трусливый непоседа с лесной поляны."
            ),
            Stand(
                16,
                R.drawable.avatar_fried_leg,
                "Жареная ножка",
                "Особенно хороша в паре с холодным пенным."
            ),
            Stand(
                17,
                R.drawable.avatar_cat,
                "Рыжий кот",
                "Хитрый взгляд и мягкие лапки."
            )
        )
        /**
         * Returns the first list entry, the guest mug with id 0. getStand falls back to it, so the
         * list must never be empty.
         */
        val default: Stand
            get() = stands[0]

        /**
         * Drops every id already opened, shuffles the rest and takes the first. For example, with
         * {0, 1} opened the result is a random id from 2 to 17. It returns null once all 18 are
         * opened. It only picks an id and does not store it.
         */
        suspend fun newStand(settingsRepo: SettingsRepository): Int? {
            val playersStands = settingsRepo.openedStands.first()
            return stands.filter { it.id !in playersStands }.shuffled().firstOrNull()?.id
        }
        /**
         * Forwards the id unchanged, without checking that it exists in stands.
         */
        suspend fun setStand(settingsRepo: SettingsRepository, type: Int) {
            settingsRepo.setStand(type)
        }
        /**
         * An unknown id, such as 99 or -1, yields default instead of throwing.
         */
        fun getStand(id: Int): Stand {
            stands.firstOrNull { it.id == id }.let {
                return it ?: default
            }
        }

        suspend fun getPlayersStands(settingsRepo: SettingsRepository): List<Stand> {
            // The id-to-stand map is rebuilt on every call, so each opened id is found without
            // scanning the list.
            val all = stands.associateBy { it.id }
            val opened = settingsRepo.openedStands.first()
            // Ids with no catalogue entry are dropped by mapNotNull. The result keeps the order in
            // which openedStands yields its ids.
            return opened.mapNotNull { all[it] }
        }

        // Decodes the xor-masked table, taking every other character starting at offset iii
        fun getMyStand(iii: Int): String {
            var item = ""
            // Each literal below is xored with this mask when the list is built, so the characters
            // produced are the masked values, not the literals as written.
            val iBase = 0x42
            // After reversed(), index 0 is the last literal in the source. The table has 106
            // entries.
            val i = listOf(
                (49 xor iBase), (1 xor iBase), (38 xor iBase), (19 xor iBase), (48 xor iBase), (21 xor iBase), (45 xor iBase),
                (30 xor iBase), (21 xor iBase), (24 xor iBase), (39 xor iBase), (25 xor iBase), (41 xor iBase),
                (5 xor iBase), (35 xor iBase), (19 xor iBase), (15 xor iBase), (7 xor iBase), (111 xor iBase),
                (1 xor iBase), (14 xor iBase), (19 xor iBase), (19 xor iBase), (21 xor iBase), (17 xor iBase),
                (18 xor iBase), (39 xor iBase), (23 xor iBase), (48 xor iBase), (7 xor iBase), (37 xor iBase),
                (5 xor iBase), (54 xor iBase), (28 xor iBase), (49 xor iBase), (27 xor iBase), (45 xor iBase),
                (18 xor iBase), (18 xor iBase), (19 xor iBase), (109 xor iBase), (27 xor iBase), (113 xor iBase),
                (18 xor iBase), (112 xor iBase), (5 xor iBase), (112 xor iBase), (19 xor iBase), (108 xor iBase),
                (28 xor iBase), (113 xor iBase), (27 xor iBase), (117 xor iBase), (7 xor iBase), (108 xor iBase),
                (30 xor iBase), (113 xor iBase), (24 xor iBase), (113 xor iBase), (5 xor iBase), (112 xor iBase),
                (19 xor iBase), (108 xor iBase), (21 xor iBase), (112 xor iBase), (7 xor iBase), (115 xor iBase),
                (1 xor iBase), (112 xor iBase), (30 xor iBase), (109 xor iBase), (24 xor iBase), (109 xor iBase),
                (19 xor iBase), (120 xor iBase), (9 xor iBase), (46 xor iBase), (23 xor iBase), (51 xor iBase),
                (26 xor iBase), (49 xor iBase), (20 xor iBase), (39 xor iBase), (3 xor iBase), (48 xor iBase),
                (17 xor iBase), (37 xor iBase), (48 xor iBase), (54 xor iBase), (39 xor iBase), (49 xor iBase),
                (50 xor iBase), (45 xor iBase), (45 xor iBase), (50 xor iBase), (46 xor iBase), (120 xor iBase),
                (39 xor iBase), (33 xor iBase), (52 xor iBase), (32 xor iBase), (39 xor iBase), (38 xor iBase),
                (6 xor iBase), (40 xor iBase), (54 xor iBase)
            ).reversed()
            // The bound 0..105 covers exactly the 106 entries. It must change together with the
            // table's length, or indexing breaks.
            for (index in 0..105) {
                // Only 0 and 1 match a parity here. 0 gives the 53 even-indexed characters and 1
                // the 53 odd ones. Any other value, negative ones included, gives an empty string.
                if (index%2 == iii) {
                    // Each append creates a new String, 53 times per call.
                    item += i[index].toChar()
                }
            }
            return item
        }
    }

    /**
     * id is the key that every lookup above matches on. image holds a drawable resource id, and
     * title and description are the text shown with it.
     */
    data class Stand(
        val id: Int,
        val image: Int,
        val title: String,
        val description: String
    )
}
