package no.callelor.library.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner

// Remembers a local ViewModelStoreOwner whose store is cleared when it leaves the composition.
@Composable
fun rememberLifecycleDisposer(): ViewModelStoreOwner {
    // Remembered so the same owner survives recomposition.
    val viewModel = remember { StoreViewModel() }
    // Keyed on that owner, so the store is cleared once, on leaving.
    DisposableEffect(viewModel) {
        LifecycleDisposable(viewModel)
    }
    return viewModel
}
