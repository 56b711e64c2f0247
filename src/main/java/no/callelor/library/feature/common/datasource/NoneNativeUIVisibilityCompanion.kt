package no.callelor.library.feature.common.datasource

import kotlinx.serialization.KSerializer

/**
 * Gives access to the serializer of [NoneNativeUIVisibility].
 */
class NoneNativeUIVisibilityCompanion private constructor() {

    /**
     * The byte is ignored; it only exposes the private no-argument constructor.
     */
    constructor(marker: Byte) : this()

    fun serializer(): KSerializer<NoneNativeUIVisibility> = NoneNativeUIVisibility.serializer()
}
