/*
 * Draws one full-width row for the players area: a refresh button, and, only when there is more
 * than one player, a pager indicator bound to the caller's PagerState plus an overflow menu
 * listing every player. The row keeps no state of its own. It only turns taps into calls of
 * onPlayersRefreshClick, onItemMoved or onMoveToPlayer. The menu entries are rebuilt from
 * playerDataList on each recomposition.
 */
package io.synolio.client.ui.compose.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.OverflowMenu
import io.synolio.client.ui.compose.common.OverflowMenuOption

@Composable
fun PlayersTopBar(
    playerDataList: List<PlayerData>,
    playersState: HomeScreenViewModel.PlayersState.Data,
    playerPagerState: PagerState,
    onPlayersRefreshClick: () -> Unit,
    onItemMoved: ((Int) -> Unit)?,
    onMoveToPlayer: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onPlayersRefreshClick,
            modifier = Modifier.size(32.dp)
        )
        { Icon(Icons.Default.Refresh, null) }

        // With zero or one player only the refresh button shows, since there is nothing to page
        // between or move to.
        if (playerDataList.size > 1) {
            // weight(1f) gives the indicator all width left over by the two buttons, which pushes
            // the menu to the row's end.
            HorizontalPagerIndicator(
                Modifier.weight(1f),
                playerPagerState,
                onItemMoved
            )
            OverflowMenu(
                Modifier,
                { onClick ->
                    IconButton(onClick) { Icon(Icons.Default.MoreVert, null) }
                },
                playerDataList.map { player ->
                    val local =
                        if (player.playerId == playersState.localPlayerId)
                            " (local)" else ""
                    // A title gets " (local)" appended when its playerId equals localPlayerId, so
                    // "Kitchen" becomes "Kitchen (local)". The click passes player.player.id
                    // rather than playerId.
                    OverflowMenuOption(
                        title = player.player.displayName + local,
                        icon = Icons.Default.Speaker,
                        onClick = { onMoveToPlayer(player.player.id) }
                    )
                })
        }
    }
}
