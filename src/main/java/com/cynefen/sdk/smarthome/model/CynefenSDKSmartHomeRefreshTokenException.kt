/*
 * Exception subclass whose sole constructor forwards a possibly null message to Exception.
 */
package com.cynefen.sdk.smarthome.model

class CynefenSDKSmartHomeRefreshTokenException(message: String?) : Exception(message)
