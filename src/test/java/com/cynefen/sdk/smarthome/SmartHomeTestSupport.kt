/*
 * Gives each test a started SmartHomeApiStub with one account, the SDK signed in through its own
 * login, and helpers that turn a listener callback into a blocking Outcome. startAndSignIn must
 * run first, since it installs the key store stub, prepares the preferences and records the auth
 * and tokens that tests read. call and api build a listener of the requested interface with a
 * dynamic proxy and wait on it, api also choosing between the storage and the token-passing
 * overload.
 */
package com.cynefen.sdk.smarthome

import com.cynefen.sdk.CynefenSharedPreferences
import com.cynefen.sdk.activitydelegate.CynefenSdkActivityDelegate
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.model.AuthResponse
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.repository.CynefenSDKSmartHome
import com.cynefen.sdk.smarthome.repository.ICynefenSDKSmartHome
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStub
import stubs.SmartHomeApiStub

/** What a listener was told: the success payload, or the error. */
class Outcome(val value: Any?, val error: CynefenError?) {
    /**
     * Fails the test with the error if there was one; the cast is unchecked, so a wrong T fails
     * only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> ok(): T = value.also { assertNull("failed: $error", error) } as T
}

/** Starts the API stand-in with one account and signs in through the SDK as an app would. */
abstract class SmartHomeTestSupport(val storage: Boolean) {
    val sdk = CynefenSDKSmartHome.getInstance()!!
    /**
     * JUnit builds a new instance for each test, so server, errors and refreshed start empty every
     * time.
     */
    val server = SmartHomeApiStub()
    val owner = server.addAccount(EMAIL, PASSWORD, "Alex", "Reed", "+15550100")
    /**
     * Synchronized because the SDK reports from OkHttp's threads, not the test thread.
     */
    val errors: MutableList<Pair<CynefenError, Exception>> = Collections.synchronizedList(mutableListOf())
    val refreshed: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())
    val delegate =
        object : CynefenSdkActivityDelegate {
            override fun log(message: String) = Unit

            override fun error(error: CynefenError, exception: Exception) {
                errors.add(error to exception)
            }
        }
    lateinit var url: String
    lateinit var auth: AuthResponse

    /** The tokens that an app keeping its own holds: from login, then from onTokenRefresh. */
    lateinit var tokens: Pair<String, String>

    @Before
    fun startAndSignIn() {
        AndroidKeyStoreStub.install()
        CynefenSharedPreferences.init(RuntimeEnvironment.getApplication())
        url = server.start()
        // onTokenRefresh records the pair, refresh token first, and points later token-passing
        // calls at the new tokens; it returns the access token unchanged.
        val configuration =
            CynefenSDKSmartHomeConfiguration(url, storage) { refreshToken, accessToken ->
                refreshed.add(refreshToken to accessToken)
                tokens = accessToken to refreshToken
                accessToken
            }
        sdk.init(configuration, delegate)
        auth = call<ICynefenSDKSmartHome.IOnSHAuthListener> { sdk.login(EMAIL, PASSWORD, it) }.ok()
        tokens = auth.token to auth.refreshToken
    }

    @After
    fun stop() = server.shutdown()

    inline fun <reified L> call(noinline start: (L) -> Unit) = await(L::class.java, start)

    /** Calls the storage overload with SDK storage, else the one taking the tokens that login gave. */
    inline fun <reified L> api(noinline stored: (L) -> Unit, noinline passed: (String, String, L) -> Unit) =
        await(L::class.java) { if (storage) stored(it) else passed(tokens.first, tokens.second, it) }

    fun <L> await(type: Class<L>, start: (L) -> Unit): Outcome {
        val latch = CountDownLatch(1)
        var outcome: Outcome? = null
        // Answers onSuccess and onFailed only; onFailed accepts either a CynefenError or a message
        // and a code.
        val listener =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type), InvocationHandler { _, method, args ->
                when (method.name) {
                    "onSuccess" -> outcome = Outcome(args[0], null)
                    "onFailed" -> outcome = Outcome(null, args[0] as? CynefenError ?: CynefenError(args[0] as String?, args[1] as Int))
                    else -> return@InvocationHandler null
                }
                // outcome is set before countDown, and the latch's release makes that write
                // visible to the waiting thread.
                latch.countDown()
            })
        start(type.cast(listener))
        assertTrue("no answer", latch.await(20, TimeUnit.SECONDS))
        return outcome!!
    }

    fun requests(path: String) = server.requests.count { it.path!!.startsWith(path) }

    companion object {
        const val EMAIL = "alex@example.com"
        const val PASSWORD = "s3cret"
    }
}
