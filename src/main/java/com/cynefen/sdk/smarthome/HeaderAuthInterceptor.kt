/*
 * OkHttp interceptor that, on every request, reads the stored encrypted token, decrypts it with
 * KeyStoreUtils and sets it as a Token Authorization header, replacing any existing one.
 */
package com.cynefen.sdk.smarthome

import com.cynefen.sdk.CynefenSharedPreferences
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderAuthInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val authToken = CynefenSharedPreferences.getString("SMART_HOME_AUTH_TOKEN")
        val decrypted = KeyStoreUtils.aesDecrypt(authToken).toString()

        val request: Request = chain.request().newBuilder()
            .header("Authorization", "Token $decrypted")
            .build()
        return chain.proceed(request)
    }
}
