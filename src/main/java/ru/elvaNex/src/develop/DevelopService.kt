/*
 * Builds the developer service screen. The entry composable gets a view model through a factory
 * that is fed the assets repository from the composition. The inner content shows that model's
 * messages as toasts and calls the model when the button is pressed.
 */
package ru.elvaNex.src.develop

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import ru.elvaNex.src.R
import ru.elvaNex.src.screens.ScreenTemplate
import ru.elvaNex.src.ui.theme.LocalAssetsRepository

@Composable
fun UiDevelopServiceScreen(
    paddingValues: PaddingValues,
) {
    val assetsRepo = LocalAssetsRepository.current
    // Keyed on the repository, so the factory is rebuilt only when a different repository is
    // provided; viewModel uses the factory only when no instance exists yet.
    val factory = remember(assetsRepo) { DevelopServiceViewModelFactory(assetsRepo) }
    val model: DevelopServiceViewModel = viewModel(factory = factory)
    ScreenTemplate(paddingValues, R.drawable.backgroung_board, content = {
        UiContent(model)
    })
}

@Composable
private fun UiContent(
    model: DevelopServiceViewModel,
) {
    val context = LocalContext.current
    val scroll = rememberScrollState()

    // Keyed on the model, so collection restarts only for a new model instance; it is cancelled
    // when this content leaves the composition.
    LaunchedEffect(key1 = model) {
        model.eventToast.collectLatest {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }

    Column(
        modifier = Modifier
            .padding(12.dp)
            .verticalScroll(scroll),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(model, context) {{ model.createAppAds(context) }},
        ) {
        }
    }
}
