/*
 * Builds the SDK's own error, code -6002, for storage overloads called while SDK storage is off.
 */
package com.cynefen.sdk

import com.cynefen.sdk.model.CynefenError

/**
 * Errors that the SDK reports without a server response.
 */
object CynefenErrors {
    @JvmStatic
    fun getSdkNotConfiguredForLocalStorage() =
        CynefenError("CynefenSDKSmartHome is not configured for local storage. Set useSDKStorage or pass the tokens.", -6002)
}
