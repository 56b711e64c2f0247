package no.callelor.library.bottomsheet

import androidx.navigation3.runtime.NavKey
import no.callelor.library.navigation.SlideTransition

/** Implement on NavKey subtypes to configure slide-in transition. */
interface SlideInNavKey : NavKey {
    /**
     * Slides in from the right unless a key overrides it.
     */
    val transition: SlideTransition get() = SlideTransition.SlideInRight
}
