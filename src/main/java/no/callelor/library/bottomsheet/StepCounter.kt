package no.callelor.library.bottomsheet

/**
 * Counts forward steps up from 0 and backward steps down from 0.
 */
class StepCounter {
    private var forwardCount: Float = 0f
    private var backwardCount: Float = 0f

    /**
     * The two counts are independent. For example, forward, forward, back returns 1, 2, -1.
     */
    fun advance(forward: Boolean): Float {
        if (forward) {
            forwardCount += 1f
            return forwardCount
        }
        backwardCount -= 1f
        return backwardCount
    }
}
