/*
 * Clears the owner's ViewModelStore when Compose disposes the effect returning it.
 */
package no.callelor.library.navigation

import androidx.compose.runtime.DisposableEffectResult

class LifecycleDisposable(private val viewModel: StoreViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.viewModelStore.clear()
    }
}
