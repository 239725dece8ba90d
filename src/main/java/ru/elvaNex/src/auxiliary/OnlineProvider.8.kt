package ru.elvaNex.src.auxiliary

import androidx.lifecycle.ViewModel
import ru.elvaNex.src.game.GameViewModel

/**
 * Each sealed result below can be matched with an exhaustive when, so adding a variant makes such
 * matches fail to compile until handled.
 */
class OnlineProvider: ViewModel() {

    data class Sett(val id: Int, val key:String, val value:String)

    sealed class GetUserResult{

        data class Success(val nickname:String, val day:Int):GetUserResult()
        object Error: GetUserResult()

    }

    sealed class UpdateRoomResult{
        object Success: UpdateRoomResult()
        object NotFound: UpdateRoomResult()
        object Error: UpdateRoomResult()
    }

    /**
     * Error and Failure are distinct singletons that carry no cause, so callers must handle both
     * separately.
     */
    sealed class TryConnectToRoomResult{
        data class Success(val data: GameViewModel.CreatedGame):TryConnectToRoomResult()
        object Error: TryConnectToRoomResult()
        object Failure: TryConnectToRoomResult()
    }

    sealed class SearchingFreeRoomResult{
        data class Success(val id:Int):SearchingFreeRoomResult()
        object Error: SearchingFreeRoomResult()
        object Failure: SearchingFreeRoomResult()
    }

    sealed class FindingChronicsResult{
        data class Success(val data: GameViewModel.CreatedGame):FindingChronicsResult()
        object Error: FindingChronicsResult()
        object Failure: FindingChronicsResult()

    }

    sealed class CreatingGameResult{
        data class Success(val data: GameViewModel.CreatedGame):CreatingGameResult()
        object Error: CreatingGameResult()
        object Canceled: CreatingGameResult()
    }

    /**
     * Steps are singletons, so checks compare by identity.
     */
    sealed class CreatingGameStep{
            object CreatingRoom:CreatingGameStep()
            object FindingRooms:CreatingGameStep()
            object WaitingOpponent:CreatingGameStep()
            object ConnectingToRoom:CreatingGameStep()
        }
}
