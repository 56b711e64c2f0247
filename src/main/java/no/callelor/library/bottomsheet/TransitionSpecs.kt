package no.callelor.library.bottomsheet

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically

/**
 * Content transforms built from 350 ms tweens.
 */

/**
 * Incoming side uses the full offset, outgoing side minus half of it; z-index 1.
 */
fun forwardEnterSpec(incoming: Int): ContentTransform {
    // Every tween in this file uses 350, so changing one side alone makes the two sides end at
    // different times.
    return ContentTransform(
        slideInHorizontally(
            tween(350),
            { fullOffset -> enterOffsetStart(fullOffset) },
        ),
        slideOutHorizontally(
            tween(350),
            { fullOffset -> enterOffsetEnd(fullOffset) },
        ),
        1f,
        null,
    )
}

/**
 * Incoming side uses minus half the offset, outgoing side the full offset; z-index 0.
 */
fun forwardExitSpec(outgoing: Int): ContentTransform {
    return ContentTransform(
        slideInHorizontally(
            tween(350),
            { fullOffset -> exitOffsetStart(fullOffset) },
        ),
        slideOutHorizontally(
            tween(350),
            { fullOffset -> exitOffsetEnd(fullOffset) },
        ),
        0f,
        null,
    )
}

/**
 * Incoming side uses the full offset, outgoing side a 0.99 factor; z-index 1.
 */
fun backExitSpec(outgoing: Int): ContentTransform {
    // The first side slides in vertically; the second fades out to a fixed 0.99f alpha instead of
    // taking an offset lambda.
    return ContentTransform(
        slideInVertically(
            tween(350),
            { fullOffset -> popExitOffset(fullOffset) },
        ),
        fadeOut(
            tween(350),
            0.99f,
        ),
        1f,
        null,
    )
}

/**
 * No incoming transition; outgoing side uses the full offset; z-index 0.
 */
fun backEnterSpec(incoming: Int): ContentTransform {
    // Only the second side gets a 350 tween here.
    return ContentTransform(
        EnterTransition.None,
        slideOutVertically(
            tween(350),
            { fullOffset -> popEnterOffset(fullOffset) },
        ),
        0f,
        null,
    )
}

private fun enterOffsetStart(offset: Int): Int = offset
/**
 * Half the offset is truncated, then negated. For example, 101 gives -50.
 */
private fun enterOffsetEnd(offset: Int): Int = -(offset * 0.5f).toInt()
private fun exitOffsetStart(offset: Int): Int = -(offset * 0.5f).toInt()
private fun exitOffsetEnd(offset: Int): Int = offset
private fun popExitOffset(offset: Int): Int = offset
private fun popEnterOffset(offset: Int): Int = offset
