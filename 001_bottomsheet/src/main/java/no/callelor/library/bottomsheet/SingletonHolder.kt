package no.callelor.library.bottomsheet

/** Empty marker object. */
private object SingletonHolder
