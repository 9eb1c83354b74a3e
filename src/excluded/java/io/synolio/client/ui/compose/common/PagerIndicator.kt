/*
 * Draws a page indicator for a PagerState: a line of dots, or a "current / total" text once there
 * are more than 15 pages, with optional arrow buttons on both ends. A click on an arrow runs a
 * three-phase animation in a coroutine. First the current dot steps 4dp off the line. Then it and
 * its neighbour slide 16dp toward each other's slot, and finally the current dot steps back. Only
 * then is onItemMoved called with -1 or +1. The indicator never scrolls the pager itself and
 * leaves any move to the caller. Each composable keeps its own two Animatables and an
 * animatingState pair, which the dots read while composing, so every animation frame recomposes
 * them.
 */
package io.synolio.client.ui.compose.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.ArrowCircleDown
import compose.icons.fontawesomeicons.solid.ArrowCircleLeft
import compose.icons.fontawesomeicons.solid.ArrowCircleRight
import compose.icons.fontawesomeicons.solid.ArrowCircleUp
import kotlinx.coroutines.launch

/**
 * Lays out the horizontal indicator. Passing null for onItemMoved removes both arrows, so nothing
 * can start a move. The highlighted dot always follows pagerState.currentPage.
 */
@Composable
fun HorizontalPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    onItemMoved: ((offset: Int) -> Unit)?
) {
    // Read on every recomposition, so the dot count and the arrow enabling follow changes to the
    // pager's page count.
    val pageCount = pagerState.pageCount
    val coroutineScope = rememberCoroutineScope()

    // Animation states
    val verticalOffset = remember { Animatable(0f) }
    // Drives only the sideways swap. It runs from 0 to 1 in phase 2 and is snapped back to 0
    // before the swap pair is cleared.
    val swapProgress = remember { Animatable(0f) }

    // Track which indices are animating together and their direction
    val animatingState = remember { mutableStateOf<Pair<Int, Int>?>(null) }

    // Clamps the target to the valid page range. If clamping leaves it on the current page, as
    // with page 0 and direction -1 (0 - 1 is coerced to 0), the callback fires at once with the
    // unclamped direction and nothing animates.
    fun moveWithAnimation(moveDirection: Int) {
        val currentIndex = pagerState.currentPage
        val clampedTarget = (currentIndex + moveDirection).coerceIn(0, pageCount - 1)

        if (currentIndex == clampedTarget) {
            onItemMoved?.invoke(moveDirection)
            return
        }

        // The three phases run one after another, about 500 ms in total (166 + 168 + 166).
        // Starting a new animateTo on an Animatable cancels the one already running on it, so a
        // second click during a swap cancels the first coroutine before it reaches its callback.
        coroutineScope.launch {
            // Mark which items are swapping
            animatingState.value = Pair(currentIndex, clampedTarget)

            // Phase 1: Step out of line
            verticalOffset.animateTo(
                targetValue = 4f,
                animationSpec = tween(durationMillis = 166)
            )

            // Phase 2: Move horizontally (swap positions)
            swapProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 168)
            )

            // Phase 3: Step back into line
            verticalOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 166)
            )

            // Reset all animations and notify parent
            swapProgress.snapTo(0f)
            // Both resets happen before the callback. When the caller's change recomposes the
            // indicator, no dot keeps a leftover offset.
            animatingState.value = null
            // The caller is notified only after the animation has finished, not when the click
            // happens.
            onItemMoved?.invoke(moveDirection)
        }
    }

    // Fills the width, with the arrows and dots grouped in the centre.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left arrow (move to previous)
        onItemMoved?.let {
            // At the first page the arrow stays in place but is disabled and faded to 0.4 alpha,
            // so the dots do not shift sideways.
            Icon(
                imageVector = FontAwesomeIcons.Solid.ArrowCircleLeft,
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickable(enabled = pagerState.currentPage > 0) {
                        // Because the arrow is disabled at page 0, this call always has a real
                        // neighbour to swap with.
                        moveWithAnimation(-1)
                    },
                tint = MaterialTheme.colorScheme.primary.copy(
                    alpha = if (pagerState.currentPage > 0) 1f else 0.4f
                )
            )
        }

        // Dots or text
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Above 15 pages a 1-based text such as "3 / 20" replaces the dots. No animation is
            // visible in this mode, but moveWithAnimation still waits about 500 ms before calling
            // back.
            if (pageCount > 15) {
                Text(
                    text = "${pagerState.currentPage+1} / $pageCount",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Emits one dot per page. Each dot reads animatingState, so setting or clearing
                // the pair recomposes all of them.
                repeat(pageCount) { index ->
                    val animatingPair = animatingState.value
                    // Null when no swap is running. In that case isFrom and isTo are both false
                    // and every offset below is 0.
                    val fromIndex = animatingPair?.first
                    val toIndex = animatingPair?.second

                    // Apply horizontal and vertical animation when this item is part of a swap
                    val isFrom = fromIndex == index
                    val isTo = toIndex == index

                    // Determine horizontal direction based on swap
                    val horizontalDir = when {
                        // The "from" dot moves toward its target and the "to" dot moves the
                        // opposite way. With from = 3 and to = 4, dot 3 gets +1 and dot 4 gets -1,
                        // so at full progress dot 3 sits 16dp to the right and dot 4 sits 16dp to
                        // the left.
                        isFrom && toIndex != null -> if (toIndex > fromIndex) 1f else -1f
                        isTo && fromIndex != null -> if (fromIndex > toIndex) 1f else -1f
                        else -> 0f
                    }

                    // Apply horizontal movement if participating in swap
                    val currentHorizontalOffset = when {
                        // 16dp equals the current 8dp dot plus its 4dp padding on each side, which
                        // is about one slot.
                        isFrom && toIndex != null -> 16f * horizontalDir * swapProgress.value
                        isTo && fromIndex != null -> 16f * horizontalDir * swapProgress.value
                        else -> 0f
                    }

                    // Apply vertical offset for the active element
                    val currentVerticalOffset = when {
                        // Only the moving (current) dot steps out of line, by up to 4dp downward,
                        // since positive y points down.
                        isFrom -> verticalOffset.value
                        else -> 0f
                    }

                    // Padding comes before the offset, so the whole padded slot is shifted. Offset
                    // does not change layout, so the neighbouring dots keep their places.
                    val offsetModifier = Modifier
                        .padding(horizontal = 4.dp)
                        .offset(x = currentHorizontalOffset.dp, y = currentVerticalOffset.dp)

                    // The current page gets a larger, primary-coloured dot. Other dots are 6dp
                    // with faded colour.
                    val size = if (index == pagerState.currentPage) 8.dp else 6.dp

                    // The colour follows currentPage rather than the swap state, so the highlight
                    // moves only when the caller changes the pager.
                    val dotColor = if (index == pagerState.currentPage)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)

                    // Clipping to CircleShape before the background call makes the filled square
                    // draw as a round dot.
                    Box(
                        modifier = offsetModifier
                            .size(size)
                            .clip(CircleShape)
                            .background(dotColor)
                    )
                }
            }
        }

        // Right arrow (move to next)
        onItemMoved?.let {
            // Mirrors the left arrow: disabled and faded on the last page, so the forward move
            // never clamps.
            Icon(
                imageVector = FontAwesomeIcons.Solid.ArrowCircleRight,
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickable(enabled = pagerState.currentPage < pageCount - 1) {
                        moveWithAnimation(1)
                    },
                tint = MaterialTheme.colorScheme.primary.copy(
                    alpha = if (pagerState.currentPage < pageCount - 1) 1f else 0.4f
                )
            )
        }
    }
}

/**
 * Works like the horizontal version with the axes swapped. The swap runs along y and the step-out
 * along x. At the ends an arrow is replaced by empty space instead of being disabled.
 */
@Composable
fun VerticalPagerIndicator(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    onItemMoved: ((offset: Int) -> Unit)?
) {
    val pageCount = pagerState.pageCount
    val coroutineScope = rememberCoroutineScope()

    // Animation states
    val horizontalOffset = remember { Animatable(0f) }
    val swapProgress = remember { Animatable(0f) }

    // Track which indices are animating together and their direction
    val animatingState = remember { mutableStateOf<Pair<Int, Int>?>(null) }

    // Same clamping and instant-callback rule as the horizontal version, with the same three-phase
    // timing.
    fun moveWithAnimation(moveDirection: Int) {
        val currentIndex = pagerState.currentPage
        val clampedTarget = (currentIndex + moveDirection).coerceIn(0, pageCount - 1)

        if (currentIndex == clampedTarget) {
            onItemMoved?.invoke(moveDirection)
            return
        }

        coroutineScope.launch {
            // Mark which items are swapping
            animatingState.value = Pair(currentIndex, clampedTarget)

            // Phase 1: Step out of line
            horizontalOffset.animateTo(
                targetValue = 4f,
                animationSpec = tween(durationMillis = 166)
            )

            // Phase 2: Move vertically (swap positions)
            swapProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 168)
            )

            // Phase 3: Step back into line
            horizontalOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 166)
            )

            // Reset all animations and notify parent
            swapProgress.snapTo(0f)
            animatingState.value = null
            onItemMoved?.invoke(moveDirection)
        }
    }

    Column(
        modifier = modifier
            .wrapContentWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Up arrow (move to previous)
        onItemMoved?.let {
            // At the first page the up arrow is replaced by a 20dp Spacer of the arrow's height,
            // so the dots stay put. The clamped path in moveWithAnimation therefore cannot be
            // reached from this arrow.
            when {
                pagerState.currentPage > 0 -> {
                    Icon(
                        imageVector = FontAwesomeIcons.Solid.ArrowCircleUp,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { moveWithAnimation(-1) },
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                else -> {
                    Spacer(Modifier.height(20.dp))
                }
            }
        }

        // Dots or text
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (pageCount > 15) {
                Text(
                    text = "${pagerState.currentPage + 1} / $pageCount",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Same per-dot swap computation as the horizontal version, read from this
                // composable's own state.
                repeat(pageCount) { index ->
                    val animatingPair = animatingState.value
                    val fromIndex = animatingPair?.first
                    val toIndex = animatingPair?.second

                    // Apply vertical and horizontal animation when this item is part of a swap
                    val isFrom = fromIndex == index
                    val isTo = toIndex == index

                    // Determine vertical direction based on swap
                    val verticalDir = when {
                        // With from = 2 and to = 1, dot 2 gets -1 and moves up 16dp, while dot 1
                        // gets +1 and moves down.
                        isFrom && toIndex != null -> if (toIndex > fromIndex) 1f else -1f
                        isTo && fromIndex != null -> if (fromIndex > toIndex) 1f else -1f
                        else -> 0f
                    }

                    // Apply vertical movement if participating in swap
                    val currentVerticalOffset = when {
                        isFrom && toIndex != null -> 16f * verticalDir * swapProgress.value
                        isTo && fromIndex != null -> 16f * verticalDir * swapProgress.value
                        else -> 0f
                    }

                    // Apply horizontal offset for the active element
                    val currentHorizontalOffset = when {
                        // The current dot steps up to 4dp to the right while the swap runs.
                        isFrom -> horizontalOffset.value
                        else -> 0f
                    }

                    // Vertical padding keeps the 16dp swap distance equal to the current dot's
                    // slot height.
                    val offsetModifier = Modifier
                        .padding(vertical = 4.dp)
                        .offset(x = currentHorizontalOffset.dp, y = currentVerticalOffset.dp)

                    val size = if (index == pagerState.currentPage) 8.dp else 6.dp

                    val dotColor = if (index == pagerState.currentPage)
                        MaterialTheme.colorScheme.primary
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)

                    Box(
                        modifier = offsetModifier
                            .size(size)
                            .clip(CircleShape)
                            .background(dotColor)
                    )
                }
            }
        }

        // Down arrow (move to next)
        onItemMoved?.let {
            when {
                // Hidden on the last page and replaced by a Spacer of the same height, which keeps
                // the column centred.
                pagerState.currentPage < pageCount - 1 -> {
                    Icon(
                        imageVector = FontAwesomeIcons.Solid.ArrowCircleDown,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { moveWithAnimation(1) },
                        tint = MaterialTheme.colorScheme.primary
                    )
                }

                else -> {
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }
}

/**
 * Previews the horizontal indicator with 10 pages, which is under the 15-page text threshold, so
 * dots are drawn. A no-op callback keeps the arrows visible.
 */
@MaterialPreviews
@Composable
fun HorizontalPagerIndicatorPreview() {
    MaterialTheme {
        HorizontalPagerIndicator(
            pagerState = rememberPagerState {10},
            onItemMoved = {_ ->}
        )
    }
}

/**
 * Vertical counterpart of the preview above, with the same 10 pages and no-op callback.
 */
@MaterialPreviews
@Composable
fun VerticalPagerIndicatorPreview() {
    MaterialTheme {
        VerticalPagerIndicator(
            pagerState = rememberPagerState {10},
            onItemMoved = {_ ->}
        )
    }
}
