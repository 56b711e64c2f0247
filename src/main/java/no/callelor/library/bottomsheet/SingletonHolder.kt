package no.callelor.library.bottomsheet

/** Empty marker object. */
internal object SingletonHolder
