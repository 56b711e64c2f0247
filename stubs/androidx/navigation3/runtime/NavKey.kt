// Stand-in for NavKey of androidx.navigation3:navigation3-runtime, which is not served for desktop.
package androidx.navigation3.runtime

/** The interface that back-stack keys implement. */
interface NavKey
