package com.cynefen.sdk

/**
 * Thrown by init when the configuration or its apiUrl is missing.
 */
class CynefenSDKInitializationException(message: String) : Exception(message)
