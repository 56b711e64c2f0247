package no.callelor.library.bottomsheet

import androidx.compose.a.G
import androidx.compose.a.K
import androidx.compose.a.z

/**
 * Content transforms built from 350 ms tweens.
 */

/**
 * Incoming side uses the full offset, outgoing side minus half of it; z-index 1.
 */
fun forwardEnterSpec(incoming: Int): z {
    // Every tween in this file uses 350, so changing one side alone makes the two sides end at
    // different times.
    return z(
        G.a(
            androidx.compose.a.a.n.a(350),
            { fullOffset -> enterOffsetStart(fullOffset) },
        ),
        G.c(
            androidx.compose.a.a.n.a(350),
            { fullOffset -> enterOffsetEnd(fullOffset) },
        ),
        1f,
        null,
    )
}

/**
 * Incoming side uses minus half the offset, outgoing side the full offset; z-index 0.
 */
fun forwardExitSpec(outgoing: Int): z {
    return z(
        G.a(
            androidx.compose.a.a.n.a(350),
            { fullOffset -> exitOffsetStart(fullOffset) },
        ),
        G.c(
            androidx.compose.a.a.n.a(350),
            { fullOffset -> exitOffsetEnd(fullOffset) },
        ),
        0f,
        null,
    )
}

/**
 * Incoming side uses the full offset, outgoing side a 0.99 factor; z-index 1.
 */
fun backExitSpec(outgoing: Int): z {
    // Both sides here use G.b. The second side takes a fixed 0.99f factor instead of an offset
    // lambda.
    return z(
        G.b(
            androidx.compose.a.a.n.a(350),
            { fullOffset -> popExitOffset(fullOffset) },
        ),
        G.b(
            androidx.compose.a.a.n.a(350),
            0.99f,
        ),
        1f,
        null,
    )
}

/**
 * No incoming transition; outgoing side uses the full offset; z-index 0.
 */
fun backEnterSpec(incoming: Int): z {
    // Only the second side gets a 350 tween here.
    return z(
        K.b(),
        G.d(
            androidx.compose.a.a.n.a(350),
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
