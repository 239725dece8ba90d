package ru.elvaNex.src.develop

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import ru.elvaNex.src.db
import java.util.concurrent.CopyOnWriteArrayList

/** Test helpers of the developer console's tests (seeding rows, recording toasts). */

/** Collects a view model's one-shot messages from now on (they are not replayed to late collectors). */
internal fun <T> SharedFlow<T>.record(): List<T> {
    val got = CopyOnWriteArrayList<T>()
    CoroutineScope(Dispatchers.Unconfined).launch { collect { got += it } }
    return got
}

/** Runs an INSERT ... RETURNING id with [args] as parameters. */
internal fun insertId(sql: String, vararg args: Any): Int = db { c ->
    c.prepareStatement(sql).use { st ->
        args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
        st.executeQuery().use { it.next(); it.getInt(1) }
    }
}

internal fun deleteIds(table: String, ids: Collection<Int>) = db { c ->
    c.prepareStatement("DELETE FROM $table WHERE id = ANY (?)").use {
        it.setArray(1, c.createArrayOf("int4", ids.toTypedArray()))
        it.executeUpdate()
    }
}

/**
 * Stands in for the media provider behind MediaStore.Downloads: keeps the values it gets. The file's bytes go to
 * the stream the test registers with ShadowContentResolver for the Uri insert returns (a provider's
 * ParcelFileDescriptor cannot be opened under Robolectric on this JDK).
 */
class TestDownloadsProvider : ContentProvider() {
    val inserted = mutableListOf<ContentValues>()
    val updated = mutableListOf<ContentValues>()

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted += ContentValues(values)
        return Uri.withAppendedPath(uri, inserted.size.toString())
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        updated += ContentValues(values)
        return 1
    }
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
}
