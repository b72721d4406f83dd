/*
 * Represents an outcome as either typed data or an error message.
 */
package com.norbero.sportlog.data.milestone

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
}
