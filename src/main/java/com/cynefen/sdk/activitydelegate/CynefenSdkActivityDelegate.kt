/*
 * Besides logs, init failures and failed token refreshes reach error, each paired with its
 * exception.
 */
package com.cynefen.sdk.activitydelegate

import com.cynefen.sdk.model.CynefenError

/**
 * Implemented by the app and handed to init: the SDK logs its steps and reports its errors here.
 */
interface CynefenSdkActivityDelegate {
    fun log(message: String)

    fun error(error: CynefenError, exception: Exception)
}
