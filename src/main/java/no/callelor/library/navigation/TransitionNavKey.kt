/*
 * Navigation key carrying a slide transition, SlideInRight unless overridden.
 */
package no.callelor.library.navigation

import androidx.navigation3.runtime.NavKey

interface TransitionNavKey : NavKey {
    val transition: SlideTransition get() = SlideTransition.SlideInRight
}
