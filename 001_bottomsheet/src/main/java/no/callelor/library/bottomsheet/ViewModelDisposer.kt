package no.callelor.library.bottomsheet

import androidx.compose.d.W

class ViewModelDisposer(private var holder: StoreViewModel) : W {
    /**
     * Clears the store of the holder passed in when the effect was created.
     */
    override fun dispose() {
        holder.store.a()
    }
}
