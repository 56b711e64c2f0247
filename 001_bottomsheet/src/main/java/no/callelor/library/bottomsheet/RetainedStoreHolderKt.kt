package no.callelor.library.bottomsheet

import androidx.compose.d.W
import androidx.compose.d.X
import androidx.compose.d.ab
import androidx.compose.d.s
import androidx.lifecycle.Z

/**
 * Remembers a [StoreViewModel] in the composition and clears its store when
 * the effect keyed on it is disposed.
 */
fun rememberStoreHolder(composer: s, changed: Int): Z {
    val remembered = composer.s()
    val holder: StoreViewModel
    // The first composition creates and remembers the holder, and later compositions reuse it.
    if (remembered === s.a.a()) {
        holder = StoreViewModel()
        composer.a(holder)
    } else {
        holder = remembered as StoreViewModel
    }
    val holderChanged = composer.c(holder)
    val rememberedEffect = composer.s()
    val effect: (X) -> W
    // The effect lambda is rebuilt only when the holder changed or nothing is remembered yet, so
    // it always captures the current holder.
    if (!holderChanged && rememberedEffect !== s.a.a()) {
        effect = rememberedEffect as (X) -> W
    } else {
        effect = { _ -> ViewModelDisposer(holder) }
        composer.a(effect)
    }
    // The disposer returned by the effect clears the holder's store when this effect is disposed.
    ab.a(holder, effect, composer, 0)
    return holder
}
