/*
 * Helpers that generate random player nicknames and placeholder user lists, and check the app's
 * debuggable flag.
 */
@file:JvmName("AuxiliaryTManagerKt")

package ru.elvaNex.src.modules

import android.content.Context
import android.content.pm.ApplicationInfo
import ru.elvaNex.src.auxiliary.OnlineProvider

/**
 * The suffix always has five digits, from 10001 to 99999 inclusive.
 */
fun randomNickname(): String {
    val number = (10001..99999).random()
    return "Игрок$number"
}

/**
 * Ids run from 0 until size; a zero or negative size returns an empty list.
 */
fun randomListUsers(size: Int): List<OnlineProvider.Companion.User>{
    val list = mutableListOf<OnlineProvider.Companion.User>()

    for (i in 0 until size){
        list.add(OnlineProvider.Companion.User(
            i,
            randomNickname(),
            (0..10).random(),
            (40..200).random(),
            (40..200).random()
        ))
    }

    return list
}

fun isDebuggable(context: Context): Boolean =
    (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
