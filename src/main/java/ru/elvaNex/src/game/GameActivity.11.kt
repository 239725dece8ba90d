package ru.elvaNex.src.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.elvaNex.src.R
import ru.elvaNex.src.auxiliary.StandsProvider
import ru.elvaNex.src.modules.UiImageFrame
import ru.elvaNex.src.ui.theme.LocalAppColors

// Draws the per-player bar in the game screen: the player's stand image,
// nickname and score.
@Composable
fun UiPlayerBar(
    vm: GameViewModel,
    ind: Int, // 0 — первый игрок, иначе второй
    modifier: Modifier,
) {
    // Считываем StateFlow с учётом позиции
    val scoreFlow = if (ind == 0) vm.score1 else vm.score2
    // Any index other than 0 selects the second player's state.
    val nickName = if (ind == 0) vm.nickname1 else vm.nickname2
    val stand = if (ind == 0) vm.stand1 else vm.stand2
    val score by scoreFlow.collectAsStateWithLifecycle()
    val nickname by nickName.collectAsStateWithLifecycle()
    val standI by stand.collectAsStateWithLifecycle()

    // Определяем выравнивание текста
    val direction = if (ind == 0) Alignment.Start else Alignment.End
    // Определяем путь к изображению
    val imgCoin = R.drawable.tab_player
    // Определяем форму фрейма
    val shape = if (ind == 0) {
        // Corners are given as topStart, topEnd, bottomEnd, bottomStart, so this bar is flat on
        // its start edge and rounded on the end edge; the other bar is the reverse.
        RoundedCornerShape(0.dp, 10.dp, 10.dp, 0.dp)
    } else {
        RoundedCornerShape(10.dp, 0.dp, 0.dp, 10.dp)
    }

    UiImageFrame(
        modifier = modifier,
        image = imgCoin,
        shape = shape,
        backgroundColor = LocalAppColors.current.base.surface,
        imageFilter = Color.Black
    ){
        // Заполняем внутреннее содержимое фрейма
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Image side is a third-ish of the bar width, capped at 60dp: a 150dp-wide bar gives
            // about 45dp, while a 300dp bar would give about 91dp and is held to 60dp.
            val size = (maxWidth / 3.3f).coerceAtMost(60.dp)
            // This shadows the caller's modifier, which is applied only to the frame, not to the
            // inner row.
            val modifier = Modifier.padding(4.dp).fillMaxWidth()
            Row (
                modifier = modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The first player's image sits on the start side and the other player's on the
                // end side, so both bars mirror each other and the image is on the outer edge.
                if(ind == 0){
                    UiPlayerBarImage(size, StandsProvider.getStand(standI).image)
                    // The weight makes the text take whatever width the image leaves, so a long
                    // nickname is cut with an ellipsis instead of pushing the image out.
                    UiPlayerBarText(Modifier.weight(1f), direction, nickname, score)
                }else{
                    UiPlayerBarText(Modifier.weight(1f), direction, nickname, score)
                    UiPlayerBarImage(size, StandsProvider.getStand(standI).image)
                }
            }
        }
    }
}

@Composable
fun UiPlayerBarText(
    modifier: Modifier,
    alignment: Alignment.Horizontal,
    nickname: String,
    score: Int,
){
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment= alignment
    ) {
        Text(
            text = nickname,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            text = score.toString(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
fun UiPlayerBarImage(
    size: Dp,
    image: Int,
){
    Image(
        painter =  painterResource(image),
        contentDescription = "Coin",
        modifier = Modifier.size(size),
        contentScale = ContentScale.Fit
    )
}
