/*
 * Sealed result type that callers match exhaustively with when; because T is declared out and the
 * failures use Nothing, Error and ErrorMessage fit any QSMResultData<T>.
 */
package com.gm.scan.wholes.bean.base

/**
 * Result of a remote call: Success carries the data, Error a failure as an exception, ErrorMessage
 * the text the service sent back.
 */
sealed class QSMResultData<out T> {
    data class Success<out T>(val data: T) : QSMResultData<T>()
    data class Error(val exception: Exception) : QSMResultData<Nothing>()
    data class ErrorMessage(val message: String) : QSMResultData<Nothing>()
}
