package com.cynefen.sdk.model

/**
 * An error handed to listeners and to the activity delegate: a message, which may be null when
 * the cause had none, and a code, either an HTTP status or one of the SDK's own negative codes.
 */
data class CynefenError(
    val message: String?,
    val code: Int
)
