/*
 * Gives a composable a ViewModelStoreOwner that survives recomposition and is cleared once that
 * call site leaves the composition.
 */
package no.callelor.library.bottomsheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Remembers a [StoreViewModel] in the composition and clears its store when
 * the effect keyed on it is disposed.
 */
@Composable
fun rememberStoreHolder(): ViewModelStoreOwner {
    // The first composition creates and remembers the holder, and later compositions reuse it.
    val holder = remember { StoreViewModel() }
    // The effect lambda is rebuilt only when the holder changed or nothing is remembered yet, so
    // it always captures the current holder.
    // The disposer returned by the effect clears the holder's store when this effect is disposed.
    DisposableEffect(holder) { ViewModelDisposer(holder) }
    // ViewModels fetched from the returned owner keep one instance across recompositions, which
    // assertStoreClearedOnlyOnLeaving checks with a Probe.
    return holder
}
