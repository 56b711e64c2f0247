package no.callelor.library.bottomsheet

/**
 * An active transition for [TransitionController.start]; a lane key that implements it is compared
 * with the lane of [animateEntries] and [TransitionController.consumePending].
 */
interface TransitionRequest
