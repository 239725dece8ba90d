package ru.elvaNex.src.screens.home

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.collectLatest

/** Shows each toast message emitted by the view model. */
internal suspend fun collectEventToasts(
    viewModel: HomeViewModel,
    context: Context,
) {
    // show() doesn't suspend, so collectLatest's cancel-on-new-value never drops a toast; every
    // message gets one.
    viewModel.eventToast.collectLatest { text ->
        Toast
            .makeText(
                context,
                text,
                Toast.LENGTH_SHORT,
            ).show()
    }
}
