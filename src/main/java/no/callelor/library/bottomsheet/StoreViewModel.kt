/*
 * Owns a single ViewModelStore created with it; only this module can construct it.
 */
package no.callelor.library.bottomsheet

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreViewModel internal constructor() : ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()
}
