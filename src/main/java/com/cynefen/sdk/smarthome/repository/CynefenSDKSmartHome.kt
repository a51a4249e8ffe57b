/*
 * Provides a single shared client for a smart-home REST API. It logs users in, refreshes tokens,
 * drives devices, manages guest access codes and user data, and answers every call on listener
 * callbacks. init must run first: it stores the configuration and builds the auth service that
 * login, resetPassword and refreshToken use. Each device call comes as two overloads. One takes
 * the tokens from the caller; the other reads them from encrypted storage through getSDKStorage
 * and forwards to the first. Each token-carrying call builds a fresh OkHttp client whose
 * SmartHomeTokenInterceptor refreshes once on a 403 and resends, and paged lists gather their
 * pages in shared lists before reporting.
 */
package com.cynefen.sdk.smarthome.repository

import com.cynefen.sdk.CynefenErrors
import com.cynefen.sdk.CynefenSDKInitializationException
import com.cynefen.sdk.CynefenSharedPreferences
import com.cynefen.sdk.activitydelegate.CynefenSdkActivityDelegate
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.HeaderAuthInterceptor
import com.cynefen.sdk.smarthome.KeyStoreUtils
import com.cynefen.sdk.smarthome.model.AddPropertyToDeviceRequestBody
import com.cynefen.sdk.smarthome.model.AddPropertyToDeviceResponse
import com.cynefen.sdk.smarthome.model.AuthResponse
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeRefreshTokenException
import com.cynefen.sdk.smarthome.model.CreateAccessCodeRequestBody
import com.cynefen.sdk.smarthome.model.CreateAccessCodeResponse
import com.cynefen.sdk.smarthome.model.CreateUnaffiliatedDeviceRequestBody
import com.cynefen.sdk.smarthome.model.GetDeviceListRawResponse
import com.cynefen.sdk.smarthome.model.GetDeviceLogsResponse
import com.cynefen.sdk.smarthome.model.GetFirebaseTokenResponse
import com.cynefen.sdk.smarthome.model.GetPropertyDevicesResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomeAccessDataResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomePassResponse
import com.cynefen.sdk.smarthome.model.LockUnlockResponse
import com.cynefen.sdk.smarthome.model.LoginRequestBody
import com.cynefen.sdk.smarthome.model.MessageResponse
import com.cynefen.sdk.smarthome.model.PropertyDevice
import com.cynefen.sdk.smarthome.model.RefreshTokenRequestBody
import com.cynefen.sdk.smarthome.model.ResetPasswordRequestBody
import com.cynefen.sdk.smarthome.model.ResetPasswordResponse
import com.cynefen.sdk.smarthome.model.SetDimmerLevelRequestBody
import com.cynefen.sdk.smarthome.model.SetThermostatSettingsRequestBody
import com.cynefen.sdk.smarthome.model.SmartHomeDevice
import com.cynefen.sdk.smarthome.model.SmartHomeRetrofitError
import com.cynefen.sdk.smarthome.model.SmartHomeUserDataResponse
import com.cynefen.sdk.smarthome.model.ThermostatFanOptions
import com.cynefen.sdk.smarthome.model.ThermostatModeOptions
import com.cynefen.sdk.smarthome.model.UpdateSmartHomeDataRequestBody
import com.cynefen.sdk.smarthome.model.createSmartHomeDeviceObject
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Route
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The private constructor leaves getInstance as the only way to get an object, so the fields below
 * are shared by every call made through that one instance, whichever thread makes it.
 */
class CynefenSDKSmartHome private constructor() : ICynefenSDKSmartHome {
    companion object {
        @Volatile private var instance: CynefenSDKSmartHome? = null

        /**
         * Double-checked locking. The first check skips the lock once an instance exists, and the
         * second, under LOCK, stops two threads that both saw null from each creating one. The
         * object returned holds no configuration until init runs on it.
         */
        @JvmStatic
        @Throws(CynefenSDKInitializationException::class)
        fun getInstance(): CynefenSDKSmartHome? {
            if (instance == null) {
                synchronized(LOCK) {
                    if (instance == null) {
                        instance = CynefenSDKSmartHome()
                    }
                }
            }
            return instance
        }

        /**
         * Monitor used only by getInstance. As a companion property it is initialised when the
         * companion is, before getInstance can run.
         */
        private val LOCK = Any()
    }

    /**
     * Built by init. While it is null, login, resetPassword and refreshToken send nothing and
     * never call their listener, because each reaches the service through a safe call.
     */
    private var smartHomeAuthApiService: ISmartHomeAuthApiService? = null
    /**
     * Its useSDKStorage flag decides two things: whether auth results are written to shared
     * preferences, and which interceptor adds the Authorization header in createHttpClient.
     */
    var cynefenSDKSmartHomeConfiguration: CynefenSDKSmartHomeConfiguration? = null
    /**
     * Assigned at the very start of init. refreshToken logs through it, so calling refreshToken
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var shActivityDelegate: CynefenSdkActivityDelegate
    private var isRefreshingToken = false
    /**
     * Copied from the configuration by init and called after each successful refresh. It receives
     * the new refresh token first and the new access token second, matching its parameter names,
     * and its String? result is ignored.
     */
    private var onTokenRefresh: ((refreshToken: String, accessToken: String) -> String?)? = null
    /**
     * Holds the pages of a getPropertyDevices walk until the last one arrives. It is emptied after
     * reporting success and on any failure, so it is empty whenever no walk is running.
     */
    private val propertyDevices: MutableList<PropertyDevice> = mutableListOf()
    /**
     * Plays the same role for getDeviceList, but it only ever holds devices that passed
     * filterDevicesRetrievedFromApi.
     */
    private val deviceList: MutableList<SmartHomeDevice> = mutableListOf()

    /**
     * Shared Retrofit callback for the endpoints without paging. Any 2xx reports the body, which
     * may be null when the server sends none. Other HTTP codes become a CynefenError built by
     * SmartHomeRetrofitError, and transport failures such as timeouts use code -6001.
     */
    private fun <T> smartHomeRequests(call: Call<T>, listener: ICynefenSDKSmartHome.ISmartHomeGeneralCallbackListener<T>) {
        // enqueue returns at once and the callback runs later on Retrofit's callback executor,
        // which is the main thread on Android. The calling method therefore never gets a result
        // directly.
        call.enqueue(
            object : Callback<T> {
                override fun onResponse(
                    call: Call<T>,
                    response: Response<T>,
                ) {
                    if (response.isSuccessful) {
                        listener.onSuccess(response.body())
                    } else {
                        // SmartHomeRetrofitError reads the failed response, and its formattedError
                        // and errorCode go into the CynefenError unchanged.
                        val error = SmartHomeRetrofitError(response)
                        listener.onFailed(CynefenError(error.formattedError, error.errorCode))
                    }
                }

                override fun onFailure(
                    call: Call<T>,
                    t: Throwable,
                ) {
                    // -6001 marks a failure with no HTTP response at all, as distinct from the
                    // error codes derived from a server reply.
                    listener.onFailed(CynefenError(t.localizedMessage, -6001))
                }
            },
        )
    }

    /**
     * Supplies the stored tokens, decrypted, to the storage-backed overloads. This needs
     * useSDKStorage and a prior successful login or refresh that wrote both keys, and a missing key
     * makes !! throw instead of reaching the listener. When storage is off, only the listener is told, through
     * onFailed.
     */
    private inline fun getSDKStorage(listener: ICynefenSDKSmartHome.IFailedCallbackListener, block: (String, String) -> Unit): Unit =
        if (cynefenSDKSmartHomeConfiguration?.useSDKStorage == true) {
            // These are the keys storeLoginData writes, and each value is decrypted with
            // KeyStoreUtils before use.
            val token = KeyStoreUtils.aesDecrypt(CynefenSharedPreferences.getString("SMART_HOME_AUTH_TOKEN"))!!
            val refreshToken = KeyStoreUtils.aesDecrypt(CynefenSharedPreferences.getString("SMART_HOME_REFRESH_TOKEN"))!!
            // Because the function is inline, block runs synchronously inside the caller, so the
            // storage overload issues its request within the same call.
            block(token, refreshToken)
        } else {
            listener.onFailed(CynefenErrors.getSdkNotConfiguredForLocalStorage())
        }

    /**
     * Re-read each time a Retrofit instance is built, so a changed configuration applies from the
     * next request. The fallback address is used when no configuration or no apiUrl is set. A
     * malformed apiUrl prints its stack trace and yields null. Retrofit requires the base URL to
     * end in a slash so the relative endpoint paths resolve beneath it.
     */
    private val smartHomeApiURL
        get() =
            try {
                cynefenSDKSmartHomeConfiguration?.apiUrl?.let { URL(it) } ?: URL("https://api.smarthome.example/")
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                null
            }

    /**
     * Builds a new OkHttpClient and Retrofit on every call. The tokens captured in the client's
     * interceptor therefore belong to that single request and its retry. Gson converts both
     * request bodies and responses.
     */
    private fun createRetrofitInstance(
        isLoginInstance: Boolean,
        token: String,
        refreshToken: String,
    ): Retrofit {
        return Retrofit.Builder()
            .client(createHttpClient(isLoginInstance, token, refreshToken))
            .baseUrl(smartHomeApiURL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun createHttpClient(
        isLoginInstance: Boolean,
        accessToken: String,
        refreshToken: String,
    ): OkHttpClient {
        // The tokens go to the interceptor so it can request a refresh after a 403. When the SDK
        // stores no token, its access token, refreshed or not, is the one sent in the header.
        val tokenInterceptor = SmartHomeTokenInterceptor(accessToken, refreshToken)
        val httpClientBuilder =
            okHttpClientBuilderWithTimeout()
                .addInterceptor(tokenInterceptor)
        // The login client leaves out the Authorization header, so auth endpoints are sent without
        // it. Every ISmartHomeApiService call gets it from a network interceptor, which also runs
        // on the retried request: HeaderAuthInterceptor with SDK storage, else the passed token.
        if (!isLoginInstance) {
            if (cynefenSDKSmartHomeConfiguration?.useSDKStorage == true) {
                httpClientBuilder.addNetworkInterceptor(HeaderAuthInterceptor())
            } else {
                httpClientBuilder.addNetworkInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("Authorization", "Token ${tokenInterceptor.getAccessToken()}").build())
                }
            }
        }
        return httpClientBuilder.build()
    }

    /**
     * Connect, write and read are each limited separately to 60 seconds. Exceeding any of them
     * surfaces as onFailure, which reports -6001.
     */
    private fun okHttpClientBuilderWithTimeout(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
    }

    /**
     * Must be called before any other method. The delegate is kept before the configuration is
     * checked so that failures can be logged and reported through it. Each failure is passed to
     * the delegate's error and then thrown to the caller.
     */
    override fun init(cynefenSmartHomeConfiguration: CynefenSDKSmartHomeConfiguration?, activityDelegate: CynefenSdkActivityDelegate) {
        shActivityDelegate = activityDelegate
        shActivityDelegate.log("CynefenSDKSmartHome init")
        if (cynefenSmartHomeConfiguration == null) {
            // -6003: no configuration was passed. The field is not overwritten, so any
            // configuration set earlier stays in place.
            val error = CynefenError("CynefenSDKSmartHome init failed. CynefenSDKSmartHomeConfiguration not set.", -6003)
            val e = CynefenSDKInitializationException("CynefenSDKSmartHome init failed. CynefenSDKSmartHomeConfiguration not set.")
            shActivityDelegate.error(error, e)
            throw e
        } else if (cynefenSmartHomeConfiguration.apiUrl.isNullOrEmpty()) {
            // -6004: the URL is null or empty. A non-empty but malformed URL passes this check and
            // only fails later, in smartHomeApiURL.
            val error = CynefenError("CynefenSDKSmartHome init failed. SmartHome URL not set.", -6004)
            val e = CynefenSDKInitializationException("CynefenSDKSmartHome init failed. SmartHome URL not set.")
            shActivityDelegate.error(error, e)
            throw e
        } else {
            // The configuration is stored before createRetrofitInstance runs, because that method
            // reads it for the base URL and the storage flag.
            this.cynefenSDKSmartHomeConfiguration = cynefenSmartHomeConfiguration
            // The auth instance gets empty tokens. It still carries a SmartHomeTokenInterceptor,
            // but no Authorization header is added.
            smartHomeAuthApiService = createRetrofitInstance(true, "", "").create(ISmartHomeAuthApiService::class.java)
            onTokenRefresh = cynefenSmartHomeConfiguration.onTokenRefresh
        }
    }

    @Deprecated(
        "",
        ReplaceWith(
            "login(email: String?, password: String?, listener: IOnSHAuthListener)",
        ),
    )
    /**
     * Sends the same request as the IOnSHAuthListener overload. Here the listener may be null, and
     * failures arrive as a message and a code rather than a CynefenError.
     */
    override fun login(
        email: String?,
        password: String?,
        listener: ICynefenSDKSmartHome.IOnLoginListener?,
    ) {
        smartHomeAuthApiService?.login(LoginRequestBody(email, password))?.run {
            enqueue(
                object : Callback<AuthResponse> {
                    override fun onResponse(
                        call: Call<AuthResponse>,
                        response: Response<AuthResponse>,
                    ) {
                        if (response.isSuccessful) {
                            // Storage is written before the listener runs, so a storage overload
                            // called from onSuccess already finds the new tokens.
                            if (cynefenSDKSmartHomeConfiguration?.useSDKStorage == true) storeLoginData(response.body())
                            listener?.onSuccess(response.body())
                        } else {
                            val error = SmartHomeRetrofitError(response)
                            listener?.onFailed(error.formattedError, error.errorCode)
                        }
                    }

                    override fun onFailure(
                        call: Call<AuthResponse>,
                        t: Throwable,
                    ) {
                        listener?.onFailed(t.localizedMessage, -6001)
                    }
                },
            )
        }
    }

    /**
     * Posts the credentials through the auth service. With SDK storage on, the returned tokens are
     * encrypted and stored before onSuccess receives the body, which may be null.
     */
    override fun login(
        email: String?,
        password: String?,
        listener: ICynefenSDKSmartHome.IOnSHAuthListener,
    ) {
        smartHomeAuthApiService?.login(LoginRequestBody(email, password))?.run {
            enqueue(
                object : Callback<AuthResponse> {
                    override fun onResponse(
                        call: Call<AuthResponse>,
                        response: Response<AuthResponse>,
                    ) {
                        if (response.isSuccessful) {
                            if (cynefenSDKSmartHomeConfiguration?.useSDKStorage == true) storeLoginData(response.body())
                            listener.onSuccess(response.body())
                        } else {
                            val error = SmartHomeRetrofitError(response)
                            listener.onFailed(CynefenError(error.formattedError, error.errorCode))
                        }
                    }

                    override fun onFailure(
                        call: Call<AuthResponse>,
                        t: Throwable,
                    ) {
                        listener.onFailed(CynefenError(t.localizedMessage, -6001))
                    }
                },
            )
        }
    }

    /**
     * Trades the current token pair for a new one. On success it stores the pair when
     * useSDKStorage is set, passes it to onTokenRefresh, logs, and only then calls the listener.
     * SmartHomeTokenInterceptor reaches this through refreshSmartHomeToken, so every 403 it
     * handles sends this request once.
     */
    override fun refreshToken(
        token: String?,
        refreshToken: String?,
        listener: ICynefenSDKSmartHome.IOnSHAuthListener,
    ) {
        shActivityDelegate.log("CynefenSDKSmartHome refreshToken")
        smartHomeAuthApiService?.refreshToken(RefreshTokenRequestBody(token, refreshToken))?.run {
            enqueue(
                object : Callback<AuthResponse> {
                    override fun onResponse(
                        call: Call<AuthResponse>,
                        response: Response<AuthResponse>,
                    ) {
                        if (response.isSuccessful) {
                            if (cynefenSDKSmartHomeConfiguration?.useSDKStorage == true) storeLoginData(response.body())
                            // Runs only for a non-null body. A successful reply without a body
                            // still reaches the listener, but with null.
                            response.body()?.let { onTokenRefresh?.invoke(it.refreshToken, it.token) }
                            shActivityDelegate.log("CynefenSDKSmartHome refreshToken success")
                            listener.onSuccess(response.body())
                        } else {
                            // Failures are reported to the delegate as
                            // CynefenSDKSmartHomeRefreshTokenException as well as to the listener.
                            val error = SmartHomeRetrofitError(response)
                            val cynefenError = CynefenError(error.formattedError, error.errorCode)
                            shActivityDelegate.error(
                                cynefenError,
                                CynefenSDKSmartHomeRefreshTokenException(cynefenError.message),
                            )
                            listener.onFailed(CynefenError(error.formattedError, error.errorCode))
                        }
                    }

                    override fun onFailure(
                        call: Call<AuthResponse>,
                        t: Throwable,
                    ) {
                        // A transport failure takes the same two routes as an HTTP error: a
                        // CynefenSDKSmartHomeRefreshTokenException to the delegate, then the
                        // listener.
                        val cynefenError = CynefenError(t.localizedMessage, -6001)
                        shActivityDelegate.error(cynefenError, CynefenSDKSmartHomeRefreshTokenException(cynefenError.message))
                        listener.onFailed(CynefenError(t.localizedMessage, -6001))
                    }
                },
            )
        }
    }

    /**
     * Each token is encrypted with KeyStoreUtils before storing, while the expiry string is stored
     * as received. A null response or a null field passes null to putString for that key rather
     * than skipping the write.
     */
    private fun storeLoginData(response: AuthResponse?) {
        CynefenSharedPreferences.putString("SMART_HOME_AUTH_TOKEN", response?.token?.let { KeyStoreUtils.aesEncrypt(it) })
        CynefenSharedPreferences.putString("SMART_HOME_REFRESH_TOKEN", response?.refreshToken?.let { KeyStoreUtils.aesEncrypt(it) })
        CynefenSharedPreferences.putString("SMART_HOME_FIREBASE_TOKEN", response?.firebaseToken?.let { KeyStoreUtils.aesEncrypt(it) })
        CynefenSharedPreferences.putString("SMART_HOME_TOKEN_EXPIRATION", response?.expiresOn)
    }

    @Deprecated(
        "",
        ReplaceWith(
            "resetPassword(email: String?, listener: IOnSHResetPasswordListener?)",
        ),
    )
    /**
     * Behaves like smartHomeRequests, but with a nullable listener and the two-argument onFailed.
     */
    override fun resetPassword(
        email: String?,
        listener: ICynefenSDKSmartHome.IOnResetPasswordListener?,
    ) {
        smartHomeAuthApiService?.resetPassword(ResetPasswordRequestBody(email))
            ?.enqueue(
                object : Callback<ResetPasswordResponse> {
                    override fun onResponse(
                        call: Call<ResetPasswordResponse>,
                        response: Response<ResetPasswordResponse>,
                    ) {
                        if (response.isSuccessful) {
                            listener?.onSuccess(response.body())
                        } else {
                            val error = SmartHomeRetrofitError(response)
                            listener?.onFailed(error.formattedError, error.errorCode)
                        }
                    }

                    override fun onFailure(
                        call: Call<ResetPasswordResponse>,
                        t: Throwable,
                    ) {
                        listener?.onFailed(t.localizedMessage, -6001)
                    }
                },
            )
    }

    /**
     * Sends nothing, and calls no listener, until init has built the auth service.
     */
    override fun resetPassword(
        email: String?,
        listener: ICynefenSDKSmartHome.IOnSHResetPasswordListener,
    ) {
        smartHomeAuthApiService?.resetPassword(ResetPasswordRequestBody(email))
            ?.let { smartHomeRequests(it, listener) }
    }

    /**
     * Storage overload: getSDKStorage decrypts the saved tokens and forwards them to the token
     * overload below, or reports that storage is off.
     */
    override fun getFirebaseToken(listener: ICynefenSDKSmartHome.IOnGetFirebaseTokenListener) =
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getFirebaseToken(smartHomeToken, refreshToken, listener)
            },
        )

    /**
     * Needs no stored data, so, like every token overload, it works whether SDK storage is on or
     * off.
     */
    override fun getFirebaseToken(
        accessToken: String,
        refreshToken: String,
        listener: ICynefenSDKSmartHome.IOnGetFirebaseTokenListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getFirebaseToken()
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * lockState becomes the last path segment exactly as passed, giving
     * v2/device/{deviceId}/{lockState}. No mapping or check is applied here.
     */
    override fun lockUnlockSmartLock(
        deviceId: String,
        lockState: String,
        listenerLockUnlockSmartLock: ICynefenSDKSmartHome.IOnLockUnlockSmartLockListener,
    ) = getSDKStorage(
        listenerLockUnlockSmartLock,
        block = { smartHomeToken, refreshToken ->
            lockUnlockSmartLock(smartHomeToken, refreshToken, deviceId, lockState, listenerLockUnlockSmartLock)
        },
    )

    override fun lockUnlockSmartLock(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        lockState: String,
        listenerLockUnlockSmartLock: ICynefenSDKSmartHome.IOnLockUnlockSmartLockListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .lockUnlockSmartLock(deviceId, lockState)
            .run { smartHomeRequests(this, listenerLockUnlockSmartLock) }
    }

    /**
     * Storage overload. page is the first page fetched, and the walk continues from it.
     */
    override fun getPropertyDevices(
        propertyId: Int,
        page: Int,
        listener: ICynefenSDKSmartHome.IOnGetPropertyDevicesListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getPropertyDevices(smartHomeToken, refreshToken, propertyId, page, listener)
            },
        )
    }

    /**
     * Walks pages from page upward and merges each page's results into propertyDevices. It reports
     * them all once a page has no next link. For example, starting at 1, where page 1 has next set
     * and page 2 does not, yields a single onSuccess holding both pages' results.
     */
    override fun getPropertyDevices(
        accessToken: String,
        refreshToken: String,
        propertyId: Int,
        page: Int,
        listener: ICynefenSDKSmartHome.IOnGetPropertyDevicesListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getPropertyDevices(propertyId, page)
            .enqueue(
                object : Callback<GetPropertyDevicesResponse> {
                    override fun onResponse(
                        call: Call<GetPropertyDevicesResponse>,
                        response: Response<GetPropertyDevicesResponse>,
                    ) {
                        if (response.isSuccessful) {
                            // Collect every page before reporting the whole list
                            response.body()?.results?.let { propertyDevices.addAll(it) }
                            // A null or empty next ends the walk. toList hands the listener a
                            // copy, so the clear that follows leaves the reported list intact.
                            if (response.body()?.next.isNullOrEmpty()) {
                                listener.onSuccess(propertyDevices.toList())
                                propertyDevices.clear()
                            } else {
                                // Follow-up pages reuse the tokens passed to this call.
                                getPropertyDevices(accessToken, refreshToken, propertyId, page + 1, listener)
                            }
                        } else {
                            // An error on any page drops the pages already collected and reports
                            // only the error.
                            val error = SmartHomeRetrofitError(response)
                            propertyDevices.clear()
                            listener.onFailed(CynefenError(error.formattedError, error.errorCode))
                        }
                    }

                    override fun onFailure(
                        call: Call<GetPropertyDevicesResponse>,
                        t: Throwable,
                    ) {
                        // A transport failure likewise resets the shared list before reporting
                        // -6001.
                        propertyDevices.clear()
                        listener.onFailed(CynefenError(t.localizedMessage, -6001))
                    }
                },
            )
    }

    /**
     * Storage overload for registering a device that belongs to no property yet.
     */
    override fun createUnaffiliatedDevice(
        serialNum: String,
        firmwareVersion: String,
        product: String,
        listener: ICynefenSDKSmartHome.IOnCreateUnaffiliatedDeviceListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                createUnaffiliatedDevice(smartHomeToken, refreshToken, serialNum, firmwareVersion, product, listener)
            },
        )
    }

    /**
     * Posts serial number, firmware version and product in one body. The reply is parsed as a
     * single PropertyDevice.
     */
    override fun createUnaffiliatedDevice(
        accessToken: String,
        refreshToken: String,
        serialNum: String,
        firmwareVersion: String,
        product: String,
        listener: ICynefenSDKSmartHome.IOnCreateUnaffiliatedDeviceListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .createUnaffiliatedDevice(CreateUnaffiliatedDeviceRequestBody(serialNum, firmwareVersion, product))
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for linking a device to a property.
     */
    override fun addPropertyToDevice(
        propertyId: Int,
        serialNumber: String,
        listener: ICynefenSDKSmartHome.IOnAddPropertyToDeviceListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                addPropertyToDevice(smartHomeToken, refreshToken, propertyId, serialNumber, listener)
            },
        )
    }

    /**
     * Links the device named by serialNumber to propertyId by posting to that property's device
     * collection, the same path that getPropertyDevices reads.
     */
    override fun addPropertyToDevice(
        accessToken: String,
        refreshToken: String,
        propertyId: Int,
        serialNumber: String,
        listener: ICynefenSDKSmartHome.IOnAddPropertyToDeviceListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .addPropertyToDevice(propertyId, AddPropertyToDeviceRequestBody(serialNumber))
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload. Later pages reuse the decrypted tokens read here.
     */
    override fun getDeviceList(
        page: Int,
        listener: ICynefenSDKSmartHome.IOnGetDeviceListListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getDeviceList(smartHomeToken, refreshToken, page, listener)
            },
        )
    }

    /**
     * Runs the same page walk as getPropertyDevices, over v2/device. The difference is that each
     * page is converted and filtered before it joins deviceList.
     */
    override fun getDeviceList(
        accessToken: String,
        refreshToken: String,
        page: Int,
        listener: ICynefenSDKSmartHome.IOnGetDeviceListListener,
    ) {
        createRetrofitInstance(
            isLoginInstance = false,
            accessToken,
            refreshToken,
        ).create(ISmartHomeApiService::class.java).getDevices(page).enqueue(
            object : Callback<GetDeviceListRawResponse> {
                override fun onResponse(
                    call: Call<GetDeviceListRawResponse>,
                    response: Response<GetDeviceListRawResponse>,
                ) {
                    if (response.isSuccessful) {
                        // Results without an id are dropped. The rest are converted with that id
                        // and passed to the filter, which appends the kept ones to deviceList. A
                        // body with no results adds nothing, but next is still checked.
                        response.body()?.results?.mapNotNull {
                            it.id?.run { it.createSmartHomeDeviceObject(this) }
                        }?.run { filterDevicesRetrievedFromApi(this) }
                        if (response.body()?.next.isNullOrEmpty()) {
                            listener.onSuccess(deviceList.toList())
                            deviceList.clear()
                        } else {
                            // As in getPropertyDevices, later pages reuse the tokens passed in
                            // here instead of rereading storage.
                            getDeviceList(accessToken, refreshToken, page + 1, listener)
                        }
                    } else {
                        // Resetting here means the next walk starts from an empty list.
                        val error = SmartHomeRetrofitError(response)
                        deviceList.clear()
                        listener.onFailed(CynefenError(error.formattedError, error.errorCode))
                    }
                }

                override fun onFailure(
                    call: Call<GetDeviceListRawResponse>,
                    t: Throwable,
                ) {
                    deviceList.clear()
                    listener.onFailed(CynefenError(t.localizedMessage, -6001))
                }
            },
        )
    }

    /**
     * Keeps only devices whose type exactly matches one of seven names. The comparison is
     * case-sensitive and everything else is dropped. For example, a page with types lock, camera
     * and Dimmer adds only the lock.
     */
    private fun filterDevicesRetrievedFromApi(devices: List<SmartHomeDevice>) {
        devices.forEach { device ->
            if (device.type.equals("lock") ||
                device.type.equals("thermostat") ||
                device.type.equals("switch") ||
                device.type.equals("dimmer") ||
                device.type.equals("temp_flood_sensor") ||
                device.type.equals("garage_door") ||
                device.type.equals("window_door_sensor")
            ) {
                this.deviceList.add(device)
            }
        }
    }

    /**
     * Storage overload for a device's log entries.
     */
    override fun getDeviceLogs(
        deviceId: String,
        pageSize: Int,
        pageNumber: Int,
        listener: ICynefenSDKSmartHome.IOnGetDeviceLogsListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getDeviceLogs(smartHomeToken, refreshToken, deviceId, pageSize, pageNumber, listener)
            },
        )
    }

    /**
     * Fetches a single page. pageSize and pageNumber go to the limit and page query parameters,
     * and no further pages are requested.
     */
    override fun getDeviceLogs(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        pageSize: Int,
        pageNumber: Int,
        listener: ICynefenSDKSmartHome.IOnGetDeviceLogsListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getDeviceLogs(deviceId, pageSize, pageNumber)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for switching a light.
     */
    override fun toggleLight(
        deviceId: String,
        lightStatus: CynefenSmartLightStatus,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                toggleLight(smartHomeToken, refreshToken, deviceId, lightStatus, listener)
            },
        )
    }

    /**
     * The enum name is lowercased into the path, so ON gives v2/device/{id}/on and OFF gives
     * v2/device/{id}/off. The method always returns Unit.
     */
    override fun toggleLight(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        lightStatus: CynefenSmartLightStatus,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ): Unit? {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .toggleLight(deviceId, lightStatus.name.lowercase())
            .run { smartHomeRequests(this, listener) }
        return Unit
    }

    override fun setDimmerLevel(
        deviceId: String,
        dimmerLevel: Int,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                setDimmerLevel(smartHomeToken, refreshToken, deviceId, dimmerLevel, listener)
            },
        )
    }

    /**
     * Returns null without calling the listener when the level is outside 0..100. Otherwise it
     * returns Unit after enqueuing. For example, 100 is sent and 101 is not. The storage overload
     * discards this return value.
     */
    override fun setDimmerLevel(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        dimmerLevel: Int,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ): Unit? {
        // Levels outside 0..100 are ignored without a request
        if (dimmerLevel !in 0..100) return null
        val body = SetDimmerLevelRequestBody(dimmerLevel)
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .setDimmerLevel(deviceId, body)
            .run { smartHomeRequests(this, listener) }
        return Unit
    }

    override fun toggleGarageDoor(
        deviceId: String,
        garageDoorStatus: CynefenSmartGarageDoorStatus,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                toggleGarageDoor(smartHomeToken, refreshToken, deviceId, garageDoorStatus, listener)
            },
        )
    }

    /**
     * SECURED maps to the lock segment and any other status, which here means UNSECURED, maps to
     * unlock. The request uses the same path form as lockUnlockSmartLock.
     */
    override fun toggleGarageDoor(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        garageDoorStatus: CynefenSmartGarageDoorStatus,
        listener: ICynefenSDKSmartHome.ILightDeviceListener,
    ): Unit? {
        // Enum names are already upper case, so uppercase leaves them unchanged.
        val statusSegment = if (garageDoorStatus.name.uppercase() == "SECURED") "lock" else "unlock"
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .toggleGarageDoor(deviceId, statusSegment)
            .run { smartHomeRequests(this, listener) }
        return Unit
    }

    /**
     * A null mode, fan, high or low leaves that field null in the body. The default Gson from
     * GsonConverterFactory.create() omits null fields, so only the settings given are sent.
     */
    override fun setThermostatSettings(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        mode: ThermostatModeOptions?,
        fan: ThermostatFanOptions?,
        high: Int?,
        low: Int?,
        listener: ICynefenSDKSmartHome.IOnSetThermostatSettingsListener,
    ) {
        val body = SetThermostatSettingsRequestBody(mode?.string, fan?.string, high, low)
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .setThermostatSettings(deviceId, body)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload. It takes the same optional settings and forwards them unchanged.
     */
    override fun setThermostatSettings(
        deviceId: String,
        mode: ThermostatModeOptions?,
        fan: ThermostatFanOptions?,
        high: Int?,
        low: Int?,
        listener: ICynefenSDKSmartHome.IOnSetThermostatSettingsListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                setThermostatSettings(smartHomeToken, refreshToken, deviceId, mode, fan, high, low, listener)
            },
        )
    }

    /**
     * Fetches the mobile pass for the user who owns the access token.
     */
    override fun getSmartHomePass(
        accessToken: String,
        refreshToken: String,
        listener: ICynefenSDKSmartHome.IOnGetSmartHomePass,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getSmartHomePass()
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for the mobile pass.
     */
    override fun getSmartHomePass(listener: ICynefenSDKSmartHome.IOnGetSmartHomePass) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getSmartHomePass(smartHomeToken, refreshToken, listener)
            },
        )
    }

    /**
     * Reads the profile of the token's owner from v2/user/me.
     */
    override fun getSmartHomeUser(
        accessToken: String,
        refreshToken: String,
        listener: ICynefenSDKSmartHome.IOnGetSmartHomeUserListener,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getSmartHomeUserData()
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for the user profile.
     */
    override fun getSmartHomeUser(listener: ICynefenSDKSmartHome.IOnGetSmartHomeUserListener) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getSmartHomeUser(smartHomeToken, refreshToken, listener)
            },
        )
    }

    /**
     * Reads the access list at v2/access. createAccessCode posts to the same path.
     */
    override fun getSmartHomeAccessData(
        accessToken: String,
        refreshToken: String,
        listener: ICynefenSDKSmartHome.IOnGetSmartHomeAccessData,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .getSmartHomeAccessData()
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for the access list.
     */
    override fun getSmartHomeAccessData(listener: ICynefenSDKSmartHome.IOnGetSmartHomeAccessData) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                getSmartHomeAccessData(smartHomeToken, refreshToken, listener)
            },
        )
    }

    /**
     * Sends a PUT to v2/user/me with the four fields. As with thermostat settings, null fields are
     * left out of the JSON by the default Gson.
     */
    override fun updateSmartHomeUserData(
        accessToken: String,
        refreshToken: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        listener: ICynefenSDKSmartHome.IOnUpdateSmartHomeUserListener,
    ) {
        val body = UpdateSmartHomeDataRequestBody(firstName, lastName, email, phone)
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .updateSmartHomeUserData(body)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for updating the profile.
     */
    override fun updateSmartHomeUserData(
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        listener: ICynefenSDKSmartHome.IOnUpdateSmartHomeUserListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                updateSmartHomeUserData(smartHomeToken, refreshToken, firstName, lastName, email, phone, listener)
            },
        )
    }

    /**
     * Posts the start and end times, the property ids and the optional names. The times are sent
     * exactly as given; nothing here parses them.
     */
    override fun createAccessCode(
        accessToken: String,
        refreshToken: String,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: ICynefenSDKSmartHome.IOnCreateAccessCodeListener,
    ) {
        val body = CreateAccessCodeRequestBody(startTime, endTime, property, firstName, lastName)
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .createAccessCode(body)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for creating an access code.
     */
    override fun createAccessCode(
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: ICynefenSDKSmartHome.IOnCreateAccessCodeListener,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                createAccessCode(smartHomeToken, refreshToken, startTime, endTime, property, firstName, lastName, listener)
            },
        )
    }

    /**
     * Deletes the guest access of userId. The reply is typed as Unit, so success carries no data.
     */
    override fun deleteAccess(
        accessToken: String,
        refreshToken: String,
        userId: Int,
        listener: ICynefenSDKSmartHome.IOnDeleteAccessGuest,
    ) {
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .deleteGuestAccess(userId)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for deleting guest access.
     */
    override fun deleteAccess(userId: Int, listener: ICynefenSDKSmartHome.IOnDeleteAccessGuest) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                deleteAccess(smartHomeToken, refreshToken, userId, listener)
            },
        )
    }

    /**
     * Sends a PATCH using the same body type as createAccessCode, so times and properties are
     * always sent, while null names are omitted by Gson.
     */
    override fun updateAccess(
        accessToken: String,
        refreshToken: String,
        userId: Int,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: ICynefenSDKSmartHome.IOnUpdateAccessGuest,
    ) {
        val body = CreateAccessCodeRequestBody(startTime, endTime, property, firstName, lastName)
        createRetrofitInstance(false, accessToken, refreshToken)
            .create(ISmartHomeApiService::class.java)
            .updateGuestAccess(userId, body)
            .run { smartHomeRequests(this, listener) }
    }

    /**
     * Storage overload for updating guest access.
     */
    override fun updateAccess(
        userId: Int,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: ICynefenSDKSmartHome.IOnUpdateAccessGuest,
    ) {
        getSDKStorage(
            listener,
            block = { smartHomeToken, refreshToken ->
                updateAccess(smartHomeToken, refreshToken, userId, startTime, endTime, property, firstName, lastName, listener)
            },
        )
    }

    /**
     * Marker stored as a request tag. isRetry checks only that it is present, not its value.
     */
    object Retried

    /** Tag request so we don't retry forever */
    fun Request.isRetry(): Boolean = tag(Retried::class.java) != null

    /**
     * Copies the request through newBuilder, applies init to the copy and builds it. The receiver
     * is left unchanged, and the default empty block yields an equivalent copy.
     */
    fun Request.edit(init: Request.Builder.() -> Unit = {}): Request {
        val requestBuilder = newBuilder()
        requestBuilder.init()
        return requestBuilder.build()
    }

    /** Tag request so we don't retry forever */
    fun Request.markAsRetry(): Request = edit { tag(Retried::class.java, Retried) }

    /**
     * Turns the callback-based refreshToken into a suspend call. It resumes once, with Success
     * carrying the body (possibly null) or with Failed carrying the error. Because refreshToken
     * logs through the delegate, init must have run before this is used.
     */
    private suspend fun refreshSmartHomeToken(
        accessToken: String?,
        refreshToken: String?,
    ) = suspendCancellableCoroutine { continuation: CancellableContinuation<CynefenSmartHomeApiState<AuthResponse>> ->
        this@CynefenSDKSmartHome.refreshToken(
            accessToken,
            refreshToken,
            object : ICynefenSDKSmartHome.IOnSHAuthListener {
                override fun onSuccess(authResponse: AuthResponse?) {
                    continuation.resume(CynefenSmartHomeApiState.Success(authResponse))
                }

                override fun onFailed(error: CynefenError) {
                    continuation.resume(CynefenSmartHomeApiState.Failed(error))
                }
            },
        )
    }

    private val okhttp3.Response.responseCount: Int
        get() = generateSequence(this) { it.priorResponse }.count()

    private val MAX_REFRESH_RETRIES = 3

    inner class SmartHomeTokenAuthenticator(private var accessToken: String?, private var refreshToken: String?) : Authenticator {
        fun getAccessToken(): String? {
            return this.accessToken
        }

        fun setAccessToken(accessToken: String?) {
            this.accessToken = accessToken
        }

        fun getRefreshToken(): String? {
            return this.refreshToken
        }

        fun setRefreshToken(refreshToken: String?) {
            this.refreshToken = refreshToken
        }

        override fun authenticate(route: Route?, response: okhttp3.Response): Request? {
            /**
             * Don't retry if we've reached MAX_REFRESH_RETRIES attempts
             */
            if (response.responseCount <= MAX_REFRESH_RETRIES) {
                val accessToken =
                    runBlocking(Dispatchers.IO) {
                        val result =
                            refreshSmartHomeToken(
                                this@SmartHomeTokenAuthenticator.accessToken,
                                this@SmartHomeTokenAuthenticator.refreshToken,
                            )
                        if (result is CynefenSmartHomeApiState.Success) {
                            result.data?.token?.also { token ->
                                this@SmartHomeTokenAuthenticator.accessToken = token
                                result.data?.refreshToken?.let { this@SmartHomeTokenAuthenticator.refreshToken = it }
                            }
                        } else {
                            null
                        }
                    }
                if (accessToken != null) {
                    return response.request.newBuilder()
                        .header("Authorization", "Token $accessToken")
                        .build()
                }
            }
            return null
        }
    }

    /**
     * Added as an application interceptor to every client built by createHttpClient. OkHttp runs
     * application interceptors before network interceptors. The Authorization header is therefore
     * added below this point for both the first send and the retry.
     */
    inner class SmartHomeTokenInterceptor(private var accessToken: String?, private var refreshToken: String?) : Interceptor {
        fun getAccessToken(): String? {
            return this.accessToken
        }

        fun getRefreshToken(): String? {
            return this.refreshToken
        }

        fun setAccessToken(accessToken: String?) {
            this.accessToken = accessToken
        }

        fun setRefreshToken(refreshToken: String?) {
            this.refreshToken = refreshToken
        }

        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val request = chain.request()
            // The request is sent unchanged first, and only its response decides whether a refresh
            // happens.
            val response = chain.proceed(request)
            // A request carrying the Retried tag skips this branch, so a second 403 after a
            // refresh goes back to the caller as is.
            if (response.code == 403 && !request.isRetry()) {
                // runBlocking on Dispatchers.IO holds this OkHttp thread until refreshToken's
                // callback resumes the coroutine.
                val accessToken =
                    runBlocking(Dispatchers.IO) {
                        val result =
                            refreshSmartHomeToken(
                                this@SmartHomeTokenInterceptor.accessToken,
                                this@SmartHomeTokenInterceptor.refreshToken,
                            )
                        // The block's value is the new access token, or null when the refresh
                        // failed or returned no token. The refresh token is replaced only when the
                        // body carries one.
                        if (result is CynefenSmartHomeApiState.Success) {
                            result.data?.token?.also { token ->
                                this@SmartHomeTokenInterceptor.accessToken = token
                                result.data?.refreshToken?.let { this@SmartHomeTokenInterceptor.refreshToken = it }
                            }
                        } else {
                            null
                        }
                    }
                if (accessToken != null) {
                    // The copy carries the Retried tag, and that tag is what keeps the 403 branch
                    // from running again for this request. The 403 response is closed first, as
                    // OkHttp makes no new request while it is open.
                    response.close()
                    return chain.proceed(request.markAsRetry())
                }
            }
            // Non-403 responses, 403s on retried requests and 403s whose refresh failed are all
            // returned unchanged.
            return response
        }
    }

    /**
     * Result type for refreshSmartHomeToken. Success allows null data because a successful call
     * may carry no body.
     */
    sealed class CynefenSmartHomeApiState<out T> {
        data class Success<out T>(val data: T?) : CynefenSmartHomeApiState<T>()
        data class Failed<out T>(val error: CynefenError) : CynefenSmartHomeApiState<T>()
    }

    /**
     * Authentication calls of the SmartHome API, sent without the header auth interceptor
     * */
    private interface ISmartHomeAuthApiService {
        /**
         * Paths are relative, so they resolve under the base URL from smartHomeApiURL.
         */
        @POST("v2/login/")
        fun login(@Body loginRequest: LoginRequestBody): Call<AuthResponse>

        /**
         * Posts the token pair and gets back the same AuthResponse shape that login returns.
         */
        @POST("v2/refresh_token/")
        fun refreshToken(
            @Body refreshTokenRequest: RefreshTokenRequestBody,
        ): Call<AuthResponse>

        /**
         * Unlike login and refresh, this path has no trailing slash, and the request is sent to it
         * exactly as written.
         */
        @POST("v2/password/reset")
        fun resetPassword(
            @Body resetPasswordRequest: ResetPasswordRequestBody,
        ): Call<ResetPasswordResponse>
    }

    /**
     * Calls of the SmartHome API, sent through the HeaderAuthInterceptor
     * */
    private interface ISmartHomeApiService {
        /**
         * Every path in this interface is relative to the base URL and is called from a client
         * that adds the Authorization header.
         */
        @GET("v2/firebase-token")
        fun getFirebaseToken(): Call<GetFirebaseTokenResponse>

        /**
         * Retrofit URL-encodes both path values, so a slash inside a value stays within its
         * segment.
         */
        @PUT("v2/device/{deviceId}/{lockState}")
        fun lockUnlockSmartLock(
            @Path("deviceId") deviceId: String,
            @Path("lockState") lockState: String,
        ): Call<LockUnlockResponse>

        /**
         * page is a query parameter, and getPropertyDevices raises it by one for each follow-up
         * request.
         */
        @GET("v4/properties/{propertyId}/devices")
        fun getPropertyDevices(
            @Path("propertyId") propertyId: Int,
            @Query("page") page: Int,
        ): Call<GetPropertyDevicesResponse>

        @POST("v4/unaffiliated/devices")
        fun createUnaffiliatedDevice(
            @Body requestBody: CreateUnaffiliatedDeviceRequestBody,
        ): Call<PropertyDevice>

        @POST("v4/properties/{propertyId}/devices")
        fun addPropertyToDevice(
            @Path("propertyId") propertyId: Int,
            @Body requestBody: AddPropertyToDeviceRequestBody,
        ): Call<AddPropertyToDeviceResponse>

        /**
         * Paged the same way, and getDeviceList advances page while next is set.
         */
        @GET("v2/device")
        fun getDevices(
            @Query("page") page: Int,
        ): Call<GetDeviceListRawResponse>

        /**
         * The device id goes in the device query parameter, not in the path.
         */
        @GET("v2/log")
        fun getDeviceLogs(
            @Query("device") deviceId: String,
            @Query("limit") pageSize: Int,
            @Query("page") pageNumber: Int,
        ): Call<GetDeviceLogsResponse>

        /**
         * toggleLight, toggleGarageDoor and lockUnlockSmartLock share this path form, and the last
         * segment selects the action.
         */
        @PUT("v2/device/{deviceID}/{lightStatus}")
        fun toggleLight(
            @Path("deviceID") deviceId: String,
            @Path("lightStatus") lightStatus: String,
        ): Call<MessageResponse>

        /**
         * The level travels in the body, and setDimmerLevel has already checked it against 0..100.
         */
        @PUT("v2/device/{deviceID}/set_level")
        fun setDimmerLevel(
            @Path("deviceID") deviceId: String,
            @Body dimmerLevelRequest: SetDimmerLevelRequestBody,
        ): Call<MessageResponse>

        @PUT("v2/device/{deviceID}/{garageDoorStatus}")
        fun toggleGarageDoor(
            @Path("deviceID") deviceId: String,
            @Path("garageDoorStatus") garageDoorStatus: String,
        ): Call<MessageResponse>

        /**
         * This endpoint is on v1, unlike the rest, and its reply is read as a String.
         */
        @PUT("v1/devices/{deviceId}/settings")
        fun setThermostatSettings(
            @Path("deviceId") deviceId: String,
            @Body setThermostatSettingsRequestBody: SetThermostatSettingsRequestBody,
        ): Call<String>

        @GET("v2/mobile-pass")
        fun getSmartHomePass(): Call<GetSmartHomePassResponse>

        @GET("v2/user/me")
        fun getSmartHomeUserData(): Call<SmartHomeUserDataResponse>

        @PUT("v2/user/me")
        fun updateSmartHomeUserData(
            @Body updateSmartHomeDataRequestBody: UpdateSmartHomeDataRequestBody,
        ): Call<SmartHomeUserDataResponse>

        /**
         * Reading and creating access codes use the same path, one with GET and one with POST.
         */
        @GET("v2/access")
        fun getSmartHomeAccessData(): Call<GetSmartHomeAccessDataResponse>

        @POST("v2/access")
        fun createAccessCode(
            @Body createAccessCodeRequestBody: CreateAccessCodeRequestBody,
        ): Call<CreateAccessCodeResponse>

        /**
         * The reply is typed as Unit, as for updateGuestAccess.
         */
        @DELETE("v2/access/{userId}")
        fun deleteGuestAccess(
            @Path("userId") userId: Int,
        ): Call<Unit>

        /**
         * Uses the same body type as createAccessCode, sent with PATCH.
         */
        @PATCH("v2/access/{userId}")
        fun updateGuestAccess(
            @Path("userId") userId: Int,
            @Body createAccessCodeRequestBody: CreateAccessCodeRequestBody,
        ): Call<Unit>
    }

    /**
     * Encrypts with the same KeyStoreUtils call that storeLoginData uses, so callers can produce
     * values in the stored form.
     */
    fun encryptToken(token: String) = KeyStoreUtils.aesEncrypt(token)

    /**
     * Only the name matters: toggleLight lowercases it into the path, giving on or off.
     */
    enum class CynefenSmartLightStatus {
        ON,
        OFF,
    }

    /**
     * toggleGarageDoor maps SECURED to the lock segment and UNSECURED to the unlock segment.
     */
    enum class CynefenSmartGarageDoorStatus {
        SECURED,
        UNSECURED,
    }
}
