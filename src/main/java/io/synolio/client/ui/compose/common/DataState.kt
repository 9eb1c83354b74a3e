/*
 * Load result of a screen: waiting, a value, a failure message, or nothing to show.
 */
package io.synolio.client.ui.compose.common

sealed class DataState<out T> {
    data object Loading : DataState<Nothing>()
    data class Data<T>(val data: T) : DataState<T>()
    data class Error(val message: String) : DataState<Nothing>()
    class NoData<T> : DataState<T>()
}
