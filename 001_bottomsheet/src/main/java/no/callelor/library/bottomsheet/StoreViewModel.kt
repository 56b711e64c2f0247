package no.callelor.library.bottomsheet

import androidx.lifecycle.Y
import androidx.lifecycle.Z

/**
 * The internal constructor keeps creation inside this module.
 */
class StoreViewModel internal constructor() : Z {
    /**
     * Each holder gets its own store, created with it.
     */
    val store: Y = Y()
}
