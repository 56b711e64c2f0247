package no.callelor.library.navigation

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

// Returns true when the index last decreased, false when it last increased.
@Composable
fun rememberDirectionChanged(currentIndex: Int): Boolean {
    // Starts false and keeps the last direction while the index stays the same: 3 to 1 gives true
    // until it rises again.
    val indexDecreased = remember { mutableStateOf(false) }
    var previousIndex by remember { mutableIntStateOf(currentIndex) }
    if (currentIndex != previousIndex) {
        indexDecreased.value = currentIndex < previousIndex
        previousIndex = currentIndex
    }
    return indexDecreased.value
}

// New content slides in from the right above the old one, which disappears when the slide ends.
fun slideInTransition(durationMillis: Int): ContentTransform =
    ContentTransform(
        slideInHorizontally(tween(durationMillis)) { it },
        fadeOut(snap(durationMillis)),
        1.0f,
        null,
    )

// New content appears at once while the old one slides out to the right.
fun slideOutTransition(durationMillis: Int): ContentTransform =
    ContentTransform(
        fadeIn(snap(0)),
        slideOutHorizontally(tween(durationMillis)) { it },
        0.0f,
        null,
    )
