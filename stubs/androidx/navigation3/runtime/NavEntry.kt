// Stand-in for NavEntry of androidx.navigation3:navigation3-runtime, which is not served for desktop.
package androidx.navigation3.runtime

import androidx.compose.runtime.Composable

/** One back-stack entry: its [key], the [contentKey] that identifies its content, [metadata] for scene strategies, and its content. */
class NavEntry<T : Any>(
    private val key: T,
    val contentKey: Any = key.toString(),
    val metadata: Map<String, Any> = emptyMap(),
    private val content: @Composable (T) -> Unit,
) {
    /** Shows this entry's content for its key. */
    @Composable
    fun Content() {
        content(key)
    }
}
