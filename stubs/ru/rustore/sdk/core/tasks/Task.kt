/*
 * Stand-in for the RuStore SDK (ru.rustore.sdk), which no package registry serves. Only the
 * members this app calls exist here.
 */
package ru.rustore.sdk.core.tasks

/**
 * An already finished task: a listener is called as soon as it is added, with the result or the
 * error, the same listener style the app uses with the RuStore SDK.
 */
class Task<T> private constructor(private val result: Result<T>) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        result.onSuccess(listener)
        return this
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> {
        result.onFailure(listener)
        return this
    }

    companion object {
        fun <T> success(value: T): Task<T> = Task(Result.success(value))
        fun <T> failure(error: Throwable): Task<T> = Task(Result.failure(error))
    }
}
