/*
 * Pushed keys are inserted beneath the first SlideInRight key in the stack.
 */
package no.callelor.library.navigation

/** How a [TransitionNavKey] enters; only [SlideInRight] keys count as slide-in for the back-stack helpers. */
enum class SlideTransition {
    SlideInRight,
    None,
}
