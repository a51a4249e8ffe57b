/*
 * Runs once, without SDK storage, on the same signed-in setup as the jobs tests, and checks the
 * rules beneath the jobs: init validation, the storage check, the reset flows, range checks made
 * before any request, the token authenticator and interceptor, and the key store helpers.
 */
package com.cynefen.sdk.smarthome

import android.util.Base64
import com.cynefen.sdk.CynefenErrors
import com.cynefen.sdk.CynefenSDKInitializationException
import com.cynefen.sdk.CynefenSharedPreferences
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.model.MessageResponse
import com.cynefen.sdk.smarthome.model.ResetPasswordResponse
import com.cynefen.sdk.smarthome.repository.ICynefenSDKSmartHome.*
import java.security.KeyPairGenerator
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs that take no tokens, and the rules that the token-taking ones rest on. */
@RunWith(RobolectricTestRunner::class)
class SmartHomeRulesTest : SmartHomeTestSupport(storage = false) {
    @Test
    fun initRejectsAMissingConfigurationOrApiUrl() {
        // A null configuration throws and the delegate gets code -6003; a configuration with a
        // null apiUrl throws with -6004.
        assertThrows(CynefenSDKInitializationException::class.java) { sdk.init(null, delegate) }
        assertEquals(-6003, errors.last().first.code)
        assertThrows(CynefenSDKInitializationException::class.java) { sdk.init(CynefenSDKSmartHomeConfiguration(null, true), delegate) }
        assertEquals(-6004, errors.last().first.code)
        // Each error reported to the delegate carries the same message as the exception it is
        // paired with.
        assertEquals(errors.map { it.first.message }, errors.map { it.second.message })
    }

    @Test
    fun storageOverloadWithoutSdkStorageFailsWithoutARequest() {
        val before = server.requests.size
        // Storage is off in this class, so the storage overload answers with -6002, and the
        // request count shows nothing was sent.
        assertEquals(CynefenErrors.getSdkNotConfiguredForLocalStorage(), call<IOnGetDeviceListListener> { sdk.getDeviceList(1, it) }.error)
        assertEquals(before, server.requests.size)
    }

    @Test
    @Suppress("DEPRECATION")
    fun resetPasswordAnswersEitherListener() {
        // Both listener types get the same detail text on success and the server's 400 for a
        // malformed address.
        val sent = "Password reset e-mail has been sent to $EMAIL."
        assertEquals(sent, call<IOnSHResetPasswordListener> { sdk.resetPassword(EMAIL, it) }.ok<ResetPasswordResponse>().detail)
        assertEquals(sent, call<IOnResetPasswordListener> { sdk.resetPassword(EMAIL, it) }.ok<ResetPasswordResponse>().detail)
        assertEquals(400, call<IOnSHResetPasswordListener> { sdk.resetPassword("not-an-email", it) }.error!!.code)
        assertEquals(400, call<IOnResetPasswordListener> { sdk.resetPassword("not-an-email", it) }.error!!.code)
    }

    @Test
    fun dimmerLevelOutsideTheRangeSendsNothing() {
        val id = server.addDevice(owner, "dimmer", "Lounge")["id"] as String
        val before = server.requests.size
        // Either callback throwing proves the listener is never called.
        val listener = object : ILightDeviceListener {
            override fun onSuccess(response: MessageResponse?) = throw AssertionError("answered")

            override fun onFailed(error: CynefenError) = throw AssertionError("answered")
        }
        // A level of 101 is refused before any request: the call returns null at once and the
        // request count is unchanged.
        assertNull(sdk.setDimmerLevel(tokens.first, tokens.second, id, 101, listener))
        assertEquals(before, server.requests.size)
    }

    @Test
    fun tokenAuthenticatorAnswersA401ChallengeWithANewToken() {
        // The authenticator gets the sign-in tokens; the request goes out with no Authorization
        // header, and on the 401 challenge it must refresh and repeat the request with the new
        // access token.
        val client = OkHttpClient.Builder().authenticator(sdk.SmartHomeTokenAuthenticator(auth.token, auth.refreshToken)).build()
        client.newCall(Request.Builder().url(url + "v2/user/me").build()).execute().use {
            assertEquals(200, it.code)
            assertEquals("Token ${refreshed.single().second}", it.request.header("Authorization"))
        }
    }

    @Test
    fun tokensAreEncryptedAtRestAndSentDecrypted() {
        for (text in listOf("abc", "0123456789abcdef")) {
            val encrypted = KeyStoreUtils.aesEncrypt(text)
            assertNotEquals(text, encrypted)
            // The part after the first space must decode to whole 16-byte blocks, both for 3
            // characters and for exactly 16.
            assertEquals(0, Base64.decode(encrypted.substringAfter(' '), Base64.NO_WRAP).size % 16)
            assertEquals(text, KeyStoreUtils.aesDecrypt(encrypted))
        }
        // Stores the token as the SDK would, so HeaderAuthInterceptor has to read and decrypt it
        // to send Token and the plain token.
        CynefenSharedPreferences.putString("SMART_HOME_AUTH_TOKEN", sdk.encryptToken(auth.token))
        val client = OkHttpClient.Builder().addNetworkInterceptor(HeaderAuthInterceptor()).build()
        client.newCall(Request.Builder().url(url + "v2/user/me").build()).execute().use { assertEquals(200, it.code) }
        assertEquals("Token ${auth.token}", server.requests.last().getHeader("Authorization"))
    }

    @Test
    fun rsaRoundTripsWithGivenKeys() {
        // A fresh 2048-bit pair, its keys passed as Base64 of the standard Java encodings: X.509
        // for the public key, PKCS#8 for the private one.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val privateKey = Base64.encodeToString(keys.private.encoded, Base64.NO_WRAP)
        val encrypted = KeyStoreUtils.rsaEncrypt("guest code 4711", publicKey)
        assertNotEquals("guest code 4711", encrypted)
        assertEquals("guest code 4711", KeyStoreUtils.rsaDecrypt(encrypted, privateKey))
    }
}
