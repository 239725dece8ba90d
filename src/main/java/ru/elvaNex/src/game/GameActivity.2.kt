package ru.elvaNex.src.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.elvaNex.src.R
import ru.elvaNex.src.ui.theme.localAdsProvider
import ru.elvaNex.src.ui.theme.localAssetsRepository
import ru.elvaNex.src.ui.theme.localAudioManager
import ru.elvaNex.src.ui.theme.localOnlineProvider
import ru.elvaNex.src.ui.theme.localSettingsRepository

// Game screen: background image, the playing area and the game dialogs.
@Composable
fun UiGameScreen(regim:GameViewModel.GameRegim){
    val settings = localSettingsRepository.current
    val assets = localAssetsRepository.current
    val ads = localAdsProvider.current
    val onlineProvider = localOnlineProvider.current
    val audio = localAudioManager.current
    // viewModel() reuses an existing model for the same owner, so this factory only matters when
    // the model is first created.
    val factory = remember(onlineProvider, settings, assets) { GameViewModelFactory(onlineProvider, settings,assets, regim, audio) }
    val vm:GameViewModel = viewModel(factory = factory)
    val context =  LocalContext.current
    // Keyed on Unit, this starts once when the screen enters composition and is cancelled when it
    // leaves.
    LaunchedEffect(Unit){
        // Each loop runs in its own child coroutine so they run concurrently.
        launch { vm.runGameEvents(context) }
        launch { vm.runAdEvents(context,ads)}
    }
    Box(modifier = Modifier.fillMaxSize()){
        Image(
            painter = painterResource(id = R.drawable.backgroung_table),
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // The dialog is declared after the playing area so it draws on top of it.
            UiGamePlaying(vm)
            UiGameDialog(vm)
        }
    }
}
