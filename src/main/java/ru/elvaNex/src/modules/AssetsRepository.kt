/*
 * Reads bundled assets: a lowercased word list that is cached after one load, and a merge of the
 * top-level assets whose names contain "app-ads" into one file in app storage.
 */
package ru.elvaNex.src.modules

import android.content.res.AssetManager
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AssetsRepository(private val assetsManager: AssetManager) {

    private val mutex = Mutex()

    /**
     * Null until a load succeeds; it is checked without the lock as a fast path.
     */
    private var dictionaryHash: List<String>? = null

    suspend fun dictionary(): List<String> {
        dictionaryHash?.let { return it }

        mutex.withLock {
            // Re-checked under the lock so that waiting coroutines do not load the file again.
            dictionaryHash?.let { return it }

            return  withContext(Dispatchers.IO) {
                // An I/O error propagates and leaves the cache null.
                assetsManager.open("dictionary").bufferedReader().useLines { it.toList() }.map { it.lowercase() }
                    .also { dictionaryHash = it }
            }
        }
    }

    fun appAdsPreparing(context: Context): Boolean {
        return try {
            val assetFiles = assetsManager.list("")?.filter { it.contains("app-ads") } ?: emptyList()
            // The set drops lines repeated across files and keeps them in first-seen order.
            val domains = mutableSetOf<String>()

            for (file in assetFiles) {
                assetsManager.open(file).bufferedReader().useLines { lines ->
                    lines.forEach { domains.add(it) }
                }
            }

            val outputFile = context.filesDir.resolve("app-ads-union.txt")
            outputFile.bufferedWriter().use { writer ->
                for (domain in domains) {
                    writer.write(domain)
                    writer.newLine()
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
