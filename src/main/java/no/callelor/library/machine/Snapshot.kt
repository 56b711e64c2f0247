/*
 * The first constant, Excavator, is the default when no valid type is stored.
 */
package no.callelor.library.machine

/** The machine type; stored by ordinal, so new constants go last. */
enum class Snapshot {
    Excavator,
    Dozer,
    Grader,
}
