package no.callelor.library.feature.common.datasource

import kotlinx.serialization.Serializable

/**
 * Which parts of the non-native UI are shown; [requiresDelay] asks for a short pause before the
 * state is applied.
 */
@Serializable
data class NoneNativeUIVisibility(
    val enabled: Boolean = false,
    val requiresDelay: Boolean = false,
    val fullscreen: Boolean = false,
    val overlay: Boolean = false,
    val navigation: Boolean = false,
)
