package io.synolio.client.ui.compose.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoveDown
import androidx.compose.material.icons.filled.MoveUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Horizontal pager indicator that automatically switches between dots and numbers.
 * Uses dots for collections with 15 or fewer items, numbers for larger collections.
 *
 * Animation sequence (when [onItemMoved] is provided):
 * 1. Source dot is offset vertically
 * 2. Source and destination dots swap places horizontally
 * 3. Source dot returns to its vertical position
 * 4. State resets and [onItemMoved] is invoked
 *
 * @param modifier Modifier for the component
 * @param pagerState The pager state to observe
 * @param onItemMoved Optional callback when user requests moving the current item.
 *                    Receives direction: -1 for left/up, +1 for right/down.
 *                    When provided, up/down controls appear on the indicator.
 */
@Composable
fun HorizontalPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    onItemMoved: ((direction: Int) -> Unit)?,
) {
    val pageCount = pagerState.pageCount
    val dotSize = 6.dp
    val selectedDotSize = 8.dp
    val spacing = 4.dp
    // Horizontal distance (in dp) a dot travels during a swap
    val swapDistance = 16f

    // This scope is tied to the composition. If the indicator leaves the composition mid-sequence,
    // the coroutine is cancelled and onItemMoved is never called.
    val coroutineScope = rememberCoroutineScope()

    // Animation progress: 0 = source position, 1 = destination position
    val swapProgress = remember { Animatable(0f) }
    // Vertical offset of the source dot in dp: 0 = resting position
    val verticalOffset = remember { Animatable(0f) }
    // Current swap animation: Pair(fromIndex, toIndex) or null when not animating
    val animationState = remember { mutableStateOf<Pair<Int, Int>?>(null) }

    fun moveWithAnimation(direction: Int) {
        val fromPage = pagerState.currentPage
        // With the buttons gating calls, pageCount is at least 2 here, so the range 0..pageCount -
        // 1 is non-empty.
        val toPage = (fromPage + direction).coerceIn(0, pageCount - 1)

        // Already at boundary - skip the animation
        if (fromPage == toPage) {
            // Both buttons are enabled only when a neighbour page exists, so this branch is
            // reached only if the page or count changed after the last recomposition. The caller
            // still gets the request and decides what to do at the edge.
            onItemMoved?.invoke(direction)
            return
        }

        // The three steps run in one coroutine, so they play back to back and take 166 + 168 + 166
        // = 500 ms before the callback fires. The delay also applies in numbers mode, where no dot
        // is drawn.
        coroutineScope.launch {
            // 1. Start animation
            animationState.value = Pair(fromPage, toPage)

            // 2. Offset vertically
            verticalOffset.animateTo(4f, tween(durationMillis = 166))

            // 3. Swap horizontally
            swapProgress.animateTo(1f, tween(durationMillis = 168))

            // 4. Return vertically
            verticalOffset.animateTo(0f, tween(durationMillis = 166))

            // 5. Reset
            swapProgress.snapTo(0f)
            // Offsets and the animation state are cleared before the callback, so the reordered
            // pages render at rest with no leftover shift.
            animationState.value = null

            // 6. Trigger actual position change
            onItemMoved?.invoke(direction)
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Move left/up control (only when onItemMoved is provided)
        if (onItemMoved != null) {
            // The same condition dims the icon to 0.4 alpha, so the look matches the enabled
            // state.
            val canMoveLeft = pagerState.currentPage > 0
            IconButton(
                onClick = { moveWithAnimation(-1) },
                enabled = canMoveLeft,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.MoveUp,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary.copy(
                        alpha = if (pagerState.currentPage > 0) 1f else 0.4f
                    )
                )
            }
        }

        // At 15 or fewer pages, dots are drawn. Above that, a 1-based "current / total" label is
        // shown instead.
        if (pageCount <= 15) {
            // Show dots for 15 or fewer items
            repeat(pageCount) { index ->
                val isSelected = index == pagerState.currentPage

                // Check if this dot is involved in a swap animation
                val anim = animationState.value
                // The state is read once per dot, so source and destination flags come from the
                // same pair within one pass.
                val isSource = anim != null && index == anim.first
                val isDest = anim != null && index == anim.second

                // Calculate horizontal offset for swap animation
                val horizontalOffset = when {
                    isSource -> {
                        // Source dot shifts toward the destination
                        val direction = if (anim.second > anim.first) 1f else -1f
                        // Example: moving from 2 to 3 at progress 0.5 shifts the source 16 * 1 *
                        // 0.5 = 8 dp right.
                        swapDistance * direction * swapProgress.value
                    }
                    isDest -> {
                        // Destination dot shifts toward the source
                        val direction = if (anim.first > anim.second) 1f else -1f
                        // This mirrors the source, so at the same progress the destination shifts
                        // 8 dp left and the two meet halfway.
                        swapDistance * direction * swapProgress.value
                    }
                    else -> 0f
                }

                // Only the source dot lifts, so it passes over the destination instead of
                // overlapping it at the same height.
                val verticalOffsetDp = if (isSource) verticalOffset.value else 0f

                val currentDotSize = if (isSelected) selectedDotSize else dotSize

                Box(
                    modifier = Modifier
                        .padding(horizontal = spacing)
                        .offset(x = horizontalOffset.dp, y = verticalOffsetDp.dp)
                        .size(currentDotSize)
                        .clip(CircleShape)
                        .background(
                            color = if (index == pagerState.currentPage) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                            }
                        )
                )
            }
        } else {
            // Show numbers for more than 15 items
            Text(
                text = "${pagerState.currentPage + 1} / $pageCount",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }

        // Move right/down control (only when onItemMoved is provided)
        if (onItemMoved != null) {
            // The last page is pageCount - 1. With zero pages this is false, and the button stays
            // disabled.
            val canMoveRight = pagerState.currentPage < pageCount - 1
            IconButton(
                onClick = { moveWithAnimation(1) },
                enabled = canMoveRight,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.MoveDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary.copy(
                        alpha = if (pagerState.currentPage < pageCount - 1) 1f else 0.4f
                    )
                )
            }
        }
    }
}

// Preview helpers for testing different page counts
@Preview(showBackground = true)
@Composable
fun HorizontalPagerIndicatorNumbersPreview() {
    // 45 pages exceed the dot limit, so this preview shows "6 / 45".
    MaterialTheme {
        HorizontalPagerIndicator(
            pagerState = rememberPagerState(initialPage = 5) { 45 },
            onItemMoved = null
        )
    }
}

@Preview(showBackground = true)
@Composable
fun HorizontalPagerIndicatorDotsPreview() {
    MaterialTheme {
        HorizontalPagerIndicator(
            pagerState = rememberPagerState(initialPage = 2) { 5 },
            onItemMoved = null
        )
    }
}
