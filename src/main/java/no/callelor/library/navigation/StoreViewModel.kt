/*
 * Gives a plain ViewModelStoreOwner holding one store created with the instance.
 */
package no.callelor.library.navigation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreViewModel internal constructor() : ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()
}
