/*
 * Builds the settings dialog of the home screen. It shows music and effects volume sliders, a
 * vibration switch and a contact row that opens a second dialog for writing or copying a mail
 * address. UiSettings reads the three settings from HomeViewModel as lifecycle-aware state and
 * passes each value with its view-model setter to a private row composable, so every change goes
 * back through the view model and returns as new state. The contact dialog is shown or hidden only
 * by the local showMailDialog flag. ImageSlider draws a Material Slider with image-based thumb and
 * track, and the volume rows use it.
 */
package ru.elvaNex.src.screens.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import ru.elvaNex.src.R
import ru.elvaNex.src.modules.DialogButton
import ru.elvaNex.src.modules.UiDialog
import ru.elvaNex.src.modules.safeStartActivity

/**
 * Closing the settings dialog calls vm.hideDialog(true). Closing the contact dialog only clears
 * the local flag, so the settings dialog stays open beneath it.
 */
@Composable
fun UiSettings(vm: HomeViewModel) {

    val context = LocalContext.current
    val clipboard = LocalClipboard.current

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // sliders show the last collected value until collection resumes.
    val musicVolume by vm.musicVolume.collectAsStateWithLifecycle()
    val effectsVolume by vm.effectsVolume.collectAsStateWithLifecycle()
    val vibration by vm.vibration.collectAsStateWithLifecycle()
    // This flag is held with remember, not saved state, so the contact dialog is not restored
    // after the activity is recreated.
    var showMailDialog by remember { mutableStateOf(false) }
    // The copy button needs this scope because the Compose clipboard setter is a suspend function
    // and cannot run directly inside the click lambda.
    val scope = rememberCoroutineScope()

    Box(contentAlignment = Alignment.TopStart) {
        UiDialog(
            onClose = { vm.hideDialog(true) },
            title = "Настройки",
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(8.dp))
                    UiVolumeSlider("Музыка", musicVolume, vm::setMusicVolume)
                    UiVolumeSlider("Звуки", effectsVolume, vm::setEffectsVolume)
                    UiSwitcher("Вибрация", vibration, vm::setVibration)
                    UiMail { showMailDialog = true }
                }
            }
        )
        // The contact dialog comes after the settings dialog in the same Box, so it is drawn on
        // top of it.
        if (showMailDialog) {
            val writeButton = DialogButton(
                image = R.drawable.button_write,
                onClick = {
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        // ACTION_SENDTO with a bare mailto: URI matches only apps that handle
                        // mail, and the recipient and subject go in as extras.
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Трактир - Слово за Слово"
                        )
                    }
                    if (emailIntent.resolveActivity(context.packageManager) != null)
                        context.safeStartActivity(emailIntent)
                    else
                        Toast.makeText(context, "Нет почтового приложения", Toast.LENGTH_SHORT).show()
                }
            )
            // The toast is shown right away without waiting for the launched copy, so it can
            // appear before the clip is actually set.
            val copyButton = DialogButton(
                image = R.drawable.button_copy,
                onClick = {
                    scope.launch {
                        val clipData = ClipData.newPlainText("text/plain", "contact@mail.example")
                        // Compose clipboard on API 33+, system clipboard service below
                        if (Build.VERSION.SDK_INT >= 33) clipboard.setClipEntry(clipData.toClipEntry())
                        else (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clipData)
                    }
                    Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                }
            )

            // The dialog text joins the localized mail string and the address with a newline, and
            // justified alignment spreads both lines across the full width.
            UiDialog(
                text = stringResource(R.string.mail) + "\ncontact@mail.example",
                onClose = { showMailDialog = false },
                buttons = arrayListOf(writeButton, copyButton),
                textAlign = TextAlign.Justify
            )
        }
    }
}

/**
 * Each volume row gives its label one share of width and the slider two shares, so a long label is
 * cut with an ellipsis and does not squeeze the slider.
 */
@Composable
private fun UiVolumeSlider(text: String, value: Float, onChange: (Float) -> Unit) {
    // The muted icon appears only at zero or below. Any positive value, however small (for example
    // 0.01), shows the volume-up icon.
    val iconVector = if (value <= 0f) Icons.AutoMirrored.Default.VolumeOff else Icons.AutoMirrored.Default.VolumeUp
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(iconVector, null, Modifier.size(24.dp))
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // The fixed 0..1 range means the view-model setters receive fractions, not percentages. A
        // 20dp height makes the thumb 20dp and the track about 11dp.
        ImageSlider(Modifier.weight(2f), value, 0f..1f, 20.dp) { onChange(it) }
    }
}

@Composable
private fun UiSwitcher(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The icon follows the checked state, so it switches together with the Switch when the view
    // model sends the new value back.
    val iconRes = if (checked) R.drawable.vibration else R.drawable.vibration_off
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painterResource(iconRes), null, Modifier.size(24.dp))
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // This inner Row takes the two-share column and pushes the switch to its right edge,
        // matching the slider column of the volume rows.
        Row(
            modifier = Modifier.weight(2f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // requiredHeight forces 20dp even if the parent's constraints differ. The 0.65 scale
            // only shrinks the drawing, so the layout still reserves the switch's unscaled width.
            Switch(
                checked = checked,
                onCheckedChange,
                modifier = Modifier
                    .requiredHeight(20.dp)
                    .scale(0.65f),
            )
        }
    }
}

@Composable
private fun UiMail(onMailClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painterResource(R.drawable.mail), null, Modifier.size(24.dp))
        Text(
            text = "Связаться",
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        Row(
            modifier = Modifier.weight(2f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Only the arrow icon is clickable. Taps on the mail icon or label do nothing.
            Icon(
                Icons.AutoMirrored.Default.KeyboardArrowRight, null,
                Modifier
                    .size(24.dp)
                    .clickable {
                        onMailClick()
                    })
        }
    }
}

/**
 * With steps = 0 the slider is continuous, and values go to onValueChange unchanged.
 */
@Composable
fun ImageSlider(
    modifier: Modifier = Modifier,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    height: Dp = 24.dp,
    onValueChange: (Float) -> Unit
) {

    // The corner radius is a quarter of the height, for example 24dp gives 6dp. Both track images
    // use it for clipping and for the border.
    val corner = RoundedCornerShape(height / 4)

    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(height),
        valueRange = range,
        steps = 0,
        thumb = {
            Box(Modifier.size(height), contentAlignment = Alignment.Center) {
                Image(painterResource(R.drawable.slider_3), null, Modifier.size(height))
            }
        },
        track = { state ->
            val fraction = ((state.value - state.valueRange.start) / (state.valueRange.endInclusive - state.valueRange.start))
                .coerceIn(0f, 1f)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height / 1.8f),
                contentAlignment = Alignment.CenterStart
            ) {
                // The background image fills the whole track width, and the filled part is drawn
                // over it afterwards.
                Image(
                    painter = painterResource(R.drawable.slider_2),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(corner)
                        .border(1.dp, Color.Black, corner)
                )
                // CenterStart alignment anchors the filled image at the left, and
                // fillMaxWidth(fraction) sets its width. A fraction of 0.3 covers 30% of the track
                // from the start.
                Image(
                    painter = painterResource(R.drawable.slider_1),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(fraction)
                        .clip(corner)
                        .border(1.dp, Color.Black, corner)
                )
            }
        }
    )
}
