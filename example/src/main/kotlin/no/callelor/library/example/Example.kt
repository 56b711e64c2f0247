/*
 * Runs a desktop window that drives the navigation library end to end. ExampleHost keeps a back
 * stack of Screen and Sheet keys and wraps each key in a NavEntry. BottomSheetSceneStrategy turns
 * a Sheet on top into an overlay scene. The entries beneath that overlay go through
 * animateEntries, forward or back depending on whether their count grew or shrank. The overlay is
 * drawn last so it sits above them, and the buttons change the stack only through
 * insertBeforeFirstSlideIn and popKey.
 */
package no.callelor.library.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.SceneStrategyScope
import no.callelor.library.bottomsheet.BottomSheetSceneStrategy
import no.callelor.library.bottomsheet.TransitionController
import no.callelor.library.bottomsheet.animateEntries
import no.callelor.library.bottomsheet.backEnterSpec
import no.callelor.library.bottomsheet.forwardEnterSpec
import no.callelor.library.navigation.SlideTransition
import no.callelor.library.navigation.TransitionNavKey
import no.callelor.library.navigation.insertBeforeFirstSlideIn
import no.callelor.library.navigation.popKey
import no.callelor.library.navigation.rememberDirectionChanged

/** A plain screen. */
data class Screen(val number: Int) : TransitionNavKey {
    override val transition get() = SlideTransition.None

    override fun toString() = "Screen $number"
}

/** A screen that slides in, shown as a bottom sheet. */
data class Sheet(val number: Int) : TransitionNavKey {
    override fun toString() = "Sheet $number"
}

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "callelor library example") {
        MaterialTheme { ExampleHost() }
    }
}

/** Does a navigation host's part: keeps the back stack and renders it through the library's scenes and transitions. */
@Composable
fun ExampleHost() {
    val backStack = remember { mutableStateListOf<NavKey>(Screen(1)) }
    // Numbers start at 2 because the root uses 1; each push takes the current value and increments
    // it, so key numbers never repeat.
    var next by remember { mutableIntStateOf(2) }
    val strategy = remember { BottomSheetSceneStrategy<NavKey>() }
    val controller = remember { TransitionController() }
    // The top key's own transition picks the pop mode. A SlideInRight key on top is removed
    // itself; otherwise popKey takes the topmost key that is not slide-in. The cast holds because
    // the stack only ever holds Screen and Sheet.
    val goBack = { popKey(backStack, (backStack.last() as TransitionNavKey).transition == SlideTransition.SlideInRight) }

    val entries = backStack.map { key ->
        NavEntry(key, metadata = if (key is Sheet) BottomSheetSceneStrategy.bottomSheetMetadata() else emptyMap()) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("$it, depth ${backStack.size}")
                Button({ insertBeforeFirstSlideIn(backStack, Screen(next++)) }) { Text("Push screen") }
                Button({ insertBeforeFirstSlideIn(backStack, Sheet(next++)) }) { Text("Push sheet") }
                Button({ goBack() }, enabled = backStack.size > 1) { Text("Back") }
            }
        }
    }
    // A scene comes back only when the top entry carries the bottom-sheet metadata; dismissing the
    // sheet calls this scope's back lambda, which runs goBack.
    val scene = with(strategy) { SceneStrategyScope<NavKey> { goBack() }.calculateScene(entries) }
    val beneath = scene?.previousEntries ?: entries
    // True after the count below the sheet shrank and false after it grew. It is unchanged when
    // the count stays the same, e.g. pushing a sheet onto [Screen 1] leaves one entry beneath.
    val back = rememberDirectionChanged(beneath.size)
    animateEntries(beneath, "screens", controller, false, { _, _, _ -> if (back) backEnterSpec(0) else forwardEnterSpec(0) }, "screens") {
        Surface(Modifier.fillMaxSize()) { it?.Content() }
    }
    scene?.content?.invoke()
}
