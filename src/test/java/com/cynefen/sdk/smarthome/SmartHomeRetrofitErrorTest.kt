/*
 * Feeds built error responses into SmartHomeRetrofitError and checks the formattedError and
 * errorCode it derives from each body.
 */
package com.cynefen.sdk.smarthome

import com.cynefen.sdk.smarthome.model.SmartHomeRetrofitError
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class SmartHomeRetrofitErrorTest {
    /**
     * Every raw response carries the reason Status plus its code, which is what the fallback cases
     * expect as the message.
     */
    private fun raw(code: Int) =
        okhttp3.Response.Builder().code(code).message("Status $code").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://127.0.0.1/").build()).build()

    private fun error(body: String) = SmartHomeRetrofitError(Response.error<Any>(body.toResponseBody(), raw(400)))

    @Test
    fun eachErrorBodyShapeGivesItsMessage() {
        // non_field_errors, error, detail and message give their text alone; __all__, serial_num
        // and firmware_version are prefixed with the key; any other body, such as email, comes
        // back whole.
        mapOf(
            """{"non_field_errors":["Bad credentials"]}""" to "Bad credentials",
            """{"__all__":["Ends too soon"]}""" to "__all__: Ends too soon",
            """{"serial_num":["Taken"]}""" to "serial_num: Taken",
            """{"firmware_version":["Blank"]}""" to "firmware_version: Blank",
            """{"error":"Not a lock"}""" to "Not a lock",
            """{"detail":"Not found."}""" to "Not found.",
            """{"message":"Busy"}""" to "Busy",
            """{"email":["Invalid"]}""" to """{"email":["Invalid"]}""",
        ).forEach { (body, message) ->
            val error = error(body)
            assertEquals(body, listOf(message, 400), listOf(error.formattedError, error.errorCode))
        }
    }

    @Test
    fun unreadableBodiesFallBackToTheStatusMessage() {
        // An empty object, or non_field_errors that is not an array, yields the reason phrase
        // instead.
        for (body in listOf("{}", """{"non_field_errors":"not an array"}""")) {
            val error = error(body)
            assertEquals(body, listOf("Status 400", 400), listOf(error.formattedError, error.errorCode))
        }
        // A 204 success without a body is read the same way, from its own status.
        val noBody = SmartHomeRetrofitError(Response.success(null, raw(204)))
        assertEquals(listOf("Status 204", 204), listOf(noBody.formattedError, noBody.errorCode))
    }
}
