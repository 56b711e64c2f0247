/*
 * Being sealed, a when over Loading, Success and Failure needs no else branch.
 */
package no.callelor.common.model

/** The state of a load: [Loading], then [Success] with its data or [Failure] with its exception. */
sealed interface Resource<out T>

data object Loading : Resource<Nothing>

data class Success<out T>(val data: T) : Resource<T>

data class Failure(val exception: Exception) : Resource<Nothing>
