/*
 * Turns a request failure into a user-facing message; the timeout and connection branches come
 * before IOException, their superclass, so they are matched first.
 */
package com.ixbelia.security

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ApiFailureTypes {
    fun getFailureMessage(t: Throwable): String = when (t) {
        is SocketTimeoutException -> "The store took too long to answer."
        is ConnectException, is UnknownHostException -> "No connection to the store."
        is IOException -> "A network error occurred."
        else -> "Something went wrong."
    }
}
