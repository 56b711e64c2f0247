/*
 * When a Compose disposable effect ends, clears every ViewModel held in the holder's store.
 */
package no.callelor.library.bottomsheet

import androidx.compose.runtime.DisposableEffectResult

class ViewModelDisposer(private val holder: StoreViewModel) : DisposableEffectResult {
    override fun dispose() {
        holder.viewModelStore.clear()
    }
}
