/*
 * Turns a failed Retrofit response into error text and a numeric code, parsing the JSON error body
 * once in the constructor. The body's first key chooses how the text is built. If there is no
 * body, or parsing throws, the HTTP status message and code are used. The text is read through
 * message or formattedError, and the code through errorCode or get().
 */
package com.cynefen.sdk.smarthome.model

import org.json.JSONObject
import retrofit2.Response

class SmartHomeRetrofitError(response: Response<*>) {

    private var httpCode = 0

    var message: String? = null
        private set

    var errorCode = 0
        private set

    init {
        httpCode = response.code()
        try { // First, look for regular errors.
            val errorBody = response.errorBody()
            if (errorBody != null) {
                val errorsJson = JSONObject(errorBody.string())
                val errorsIterator = errorsJson.keys()
                // Only the first key counts. An empty object makes next() throw, which sends
                // control to the catch fallback.
                val key = errorsIterator.next()
                when (key)
                {
                    "non_field_errors" -> {
                        message = errorsJson.optJSONArray(key)!!.get(0).toString()
                    }
                    "__all__" -> {
                        // Array-valued keys use their first element, e.g. {"serial_num":["taken"]}
                        // gives "serial_num: taken"; non_field_errors gives the element alone.
                        message = key + ": " + errorsJson.optJSONArray(key)!!.get(0)
                    }
                    "serial_num" -> {
                        message = key + ": " + errorsJson.optJSONArray(key)!!.get(0)
                    }
                    "firmware_version" -> {
                        message = key + ": " + errorsJson.optJSONArray(key)!!.get(0)
                    }
                    "error" -> {
                        message = errorsJson.getString(key)
                    }
                    "detail" -> {
                        message = errorsJson.getString(key)
                    }
                    "message" -> {
                        message = errorsJson.getString(key)
                    }
                    else ->
                        message = errorsJson.toString()
                }
                errorCode = httpCode
            } else {
                message = response.message()
                errorCode = response.code()
            }
        } catch (e: Exception) { // If a custom error could not be handled then provide the default one.
            // Message is assigned only after a parse step succeeds, so it is usually still null
            // here, for example when the body is not JSON.
            if (message.isNullOrEmpty()) {
                message = response.message()
                errorCode = response.code()
            }
        }
    }

    val formattedError: String?
        get() = message

    fun get(): Int {
        return httpCode
    }
}
