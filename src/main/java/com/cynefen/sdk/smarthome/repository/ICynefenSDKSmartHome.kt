package com.cynefen.sdk.smarthome.repository

import com.cynefen.sdk.CynefenSDKInitializationException
import com.cynefen.sdk.activitydelegate.CynefenSdkActivityDelegate
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.model.AddPropertyToDeviceResponse
import com.cynefen.sdk.smarthome.model.AuthResponse
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.model.CreateAccessCodeResponse
import com.cynefen.sdk.smarthome.model.GetDeviceLogsResponse
import com.cynefen.sdk.smarthome.model.GetFirebaseTokenResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomeAccessDataResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomePassResponse
import com.cynefen.sdk.smarthome.model.LockUnlockResponse
import com.cynefen.sdk.smarthome.model.MessageResponse
import com.cynefen.sdk.smarthome.model.PropertyDevice
import com.cynefen.sdk.smarthome.model.ResetPasswordResponse
import com.cynefen.sdk.smarthome.model.SmartHomeDevice
import com.cynefen.sdk.smarthome.model.SmartHomeUserDataResponse
import com.cynefen.sdk.smarthome.model.ThermostatFanOptions
import com.cynefen.sdk.smarthome.model.ThermostatModeOptions

interface ICynefenSDKSmartHome {
    /**
     * Failures are reported as a single CynefenError. The deprecated listeners report them as a
     * message string plus an int code instead.
     */
    interface IFailedCallbackListener {
        /**
         * @param error [CynefenError]
         */
        fun onFailed(error: CynefenError)
    }

    /**
     * This is the shape every non-deprecated listener here takes: one success callback with a
     * typed payload, plus onFailed from IFailedCallbackListener. The payload is null when a 2xx
     * response carries no body. Where T is Unit, success carries no data and only signals that the
     * call finished.
     */
    interface ISmartHomeGeneralCallbackListener<T> : IFailedCallbackListener {
        /**
         * @param response [T]
         */
        fun onSuccess(response: T?)
    }

    /**
     * Interface definition for a callback to be invoked when a resetPassword() is called
     */
    @Deprecated(
        "Interface deprecated in favor of new one",
        ReplaceWith("IOnSHResetPasswordListener")
    )
    interface IOnResetPasswordListener {
        /**
         * Called when reset password failed
         * @param errorCode Error Code
         * @param error  error message
         */
        fun onFailed(error: String?, errorCode: Int)

        /**
         * Called when the request succeeds
         * @param response Contains the success response result, message
         */
        fun onSuccess(response: ResetPasswordResponse?)
    }

    /**
     * This binds the generic listener to ResetPasswordResponse, so onSuccess receives a
     * ResetPasswordResponse.
     */
    interface IOnSHResetPasswordListener : ISmartHomeGeneralCallbackListener<ResetPasswordResponse>
    /**
     * Both login and refreshToken report through this listener, so a single implementation
     * receives the AuthResponse from either call.
     */
    interface IOnSHAuthListener : ISmartHomeGeneralCallbackListener<AuthResponse>

    /**
     * Interface definition for a callback to be invoked when a login() is called
     */
    @Deprecated(
        "Interface deprecated in favor of new one",
        ReplaceWith("IOnSHAuthListener")
    )
    /**
     * Like IOnResetPasswordListener, this reports failure as (message, code), and its success
     * payload is nullable. The non-deprecated login passes IOnSHAuthListener instead, with a
     * CynefenError and an AuthResponse.
     */
    interface IOnLoginListener {
        /**
         * Called when login user failed
         * @param errorCode Error Code
         * @param error  error message
         */
        fun onFailed(error: String?, errorCode: Int)

        /**
         * Called when the request succeeds
         * @param response Contains the success response result, message
         */
        fun onSuccess(response: AuthResponse?)
    }

    /**
     * Both getPropertyDevices overloads deliver one List: the results of the page argument, which
     * defaults to 1, and of every later page that the server names as next.
     */
    interface IOnGetPropertyDevicesListener : ISmartHomeGeneralCallbackListener<List<PropertyDevice>>
    /**
     * Both getSmartHomeAccessData overloads report through this listener.
     */
    interface IOnGetSmartHomeAccessData :
        ISmartHomeGeneralCallbackListener<GetSmartHomeAccessDataResponse>

    /**
     * Each getDeviceList call delivers one List: the supported devices of page, which defaults to
     * 1, and of every later page that the server names as next.
     */
    interface IOnGetDeviceListListener : ISmartHomeGeneralCallbackListener<List<SmartHomeDevice>>
    /**
     * Both lockUnlockSmartLock overloads report through this listener. Success carries a
     * LockUnlockResponse.
     */
    interface IOnLockUnlockSmartLockListener : ISmartHomeGeneralCallbackListener<LockUnlockResponse>
    /**
     * Both getSmartHomePass overloads report through this listener.
     */
    interface IOnGetSmartHomePass : ISmartHomeGeneralCallbackListener<GetSmartHomePassResponse>
    /**
     * Besides toggleLight and setDimmerLevel, this listener is also what toggleGarageDoor takes. A
     * single implementation can therefore receive MessageResponse results for both lights and
     * garage doors.
     */
    interface ILightDeviceListener : ISmartHomeGeneralCallbackListener<MessageResponse>
    /**
     * Both getSmartHomeUser overloads report through this listener.
     */
    interface IOnGetSmartHomeUserListener :
        ISmartHomeGeneralCallbackListener<SmartHomeUserDataResponse>

    /**
     * Success delivers the created device as a PropertyDevice, the same type that
     * getPropertyDevices lists.
     */
    interface IOnCreateUnaffiliatedDeviceListener : ISmartHomeGeneralCallbackListener<PropertyDevice>

    /**
     * Success delivers an AddPropertyToDeviceResponse for the property and serial number that were
     * passed in.
     */
    interface IOnAddPropertyToDeviceListener :
        ISmartHomeGeneralCallbackListener<AddPropertyToDeviceResponse>

    /**
     * Success delivers the CreateAccessCodeResponse for the code that was created.
     */
    interface IOnCreateAccessCodeListener :
        ISmartHomeGeneralCallbackListener<CreateAccessCodeResponse>

    /**
     * The payload is Unit, so onSuccess only confirms that the update finished and carries no
     * updated record.
     */
    interface IOnUpdateAccessGuest : ISmartHomeGeneralCallbackListener<Unit>
    /**
     * The payload is Unit, so onSuccess only confirms that the delete finished.
     */
    interface IOnDeleteAccessGuest : ISmartHomeGeneralCallbackListener<Unit>
    /**
     * Thermostat updates report success as a plain String, not as a MessageResponse like the light
     * and garage door calls.
     */
    interface IOnSetThermostatSettingsListener : ISmartHomeGeneralCallbackListener<String>
    /**
     * The result type is the same SmartHomeUserDataResponse that IOnGetSmartHomeUserListener
     * receives, so code that handles fetched user data can also handle the result of an update.
     */
    interface IOnUpdateSmartHomeUserListener :
        ISmartHomeGeneralCallbackListener<SmartHomeUserDataResponse>

    /**
     * getDeviceLogs has no default paging, so callers always supply both pageSize and pageNumber.
     * Each result holds the single page they select.
     */
    interface IOnGetDeviceLogsListener : ISmartHomeGeneralCallbackListener<GetDeviceLogsResponse>

    /**
     * Both getFirebaseToken overloads report through this listener. Success carries a
     * GetFirebaseTokenResponse.
     */
    interface IOnGetFirebaseTokenListener : ISmartHomeGeneralCallbackListener<GetFirebaseTokenResponse>

    /**
     * The Cynefen Smart Home SDK needs to be initialized prior to being used
     * while the CynefenSdkActivityDelegate is needed to bind to an Activity that might want to use a fragment instead
     *
     * @param cynefenSmartHomeConfiguration [CynefenSDKSmartHomeConfiguration]
     * @param activityDelegate [CynefenSdkActivityDelegate]
     */
    @Throws(CynefenSDKInitializationException::class)
    fun init(
        cynefenSmartHomeConfiguration: CynefenSDKSmartHomeConfiguration?,
        activityDelegate: CynefenSdkActivityDelegate
    )

    /**
     * Sign-in user with given credentials
     *
     * @param email [String] SMART HOME user email address
     * @param password [String] SMART HOME user password
     * @param listener [IOnSHAuthListener]
     */
    fun login(email: String?, password: String?, listener: IOnSHAuthListener)

    /**
     * Reset password by sending an email reset message to the provided [email]
     *
     * @param email [String] SMART HOME user email address
     * @param listener [IOnSHResetPasswordListener]
     */
    fun resetPassword(email: String?, listener: IOnSHResetPasswordListener)

    /**
     * Reset password by sending an email reset message to the provided [email]
     *
     * @param email
     * @param listener
     */
    @Deprecated(
        "",
        ReplaceWith("resetPassword(email: String?, listener: IOnSHResetPasswordListener?)")
    )
    /**
     * This overload and the one taking IOnSHResetPasswordListener have the same (String, listener)
     * shape and differ only in the listener type. The static type of the object passed decides
     * which one is called. An object that implements both listener interfaces makes the call
     * ambiguous unless it is cast to one of them.
     */
    fun resetPassword(email: String?, listener: IOnResetPasswordListener?)

    /**
     * Reset automatically API access token using API refresh token.
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param listener [IOnSHAuthListener]
     */
    fun refreshToken(accessToken: String?, refreshToken: String?, listener: IOnSHAuthListener)

    /**
     * Sign-in user with given credentials
     *
     * @param email
     * @param password
     * @param listener
     */
    @Deprecated(
        "",
        ReplaceWith("login(email: String?, password: String?, listener: IOnSHAuthListener)")
    )
    /**
     * This overload has the same (String, String, listener) shape as the login that takes
     * IOnSHAuthListener, so the listener's static type picks between them. That login is the
     * non-deprecated one. It reports failure as a CynefenError and success as an AuthResponse.
     */
    fun login(
        email: String?,
        password: String?,
        listener: IOnLoginListener?
    )

    /**
     * API call for getting the list of Smart Home devices of a property.
     * Response will be delivered in [listener]
     *
     * @param propertyId [Int]
     * @param page [Int]
     * @param listener [IOnGetPropertyDevicesListener]
     */
    fun getPropertyDevices(
        propertyId: Int,
        page: Int = 1,
        listener: IOnGetPropertyDevicesListener
    )

    /**
     * API call for getting the list of Smart Home devices of a property.
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param propertyId [Int]
     * @param page [Int]
     * @param listener [IOnGetPropertyDevicesListener]
     */
    fun getPropertyDevices(
        accessToken: String,
        refreshToken: String,
        propertyId: Int,
        page: Int = 1,
        listener: IOnGetPropertyDevicesListener
    )

    /**
     * API call for getting the smart home access data.
     * Response will be delivered in listener
     *
     * @param listener [IOnGetSmartHomeAccessData]
     */
    fun getSmartHomeAccessData(listener: IOnGetSmartHomeAccessData)

    /**
     * API call for getting the smart home access data.
     * Response will be delivered in listener
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param listener [IOnGetSmartHomeAccessData]
     */
    fun getSmartHomeAccessData(
        accessToken: String,
        refreshToken: String,
        listener: IOnGetSmartHomeAccessData
    )

    /**
     * Function for getting the list of all the available Smart Home devices.
     * Response will be delivered in [listener]
     *
     * [page] - The [page] number should be provided along with the request url
     *
     * @param page [Int]
     * @param listener [IOnGetDeviceListListener]
     */
    fun getDeviceList(page: Int = 1, listener: IOnGetDeviceListListener)

    /**
     * Function for getting the list of all the available Smart Home devices.
     * Response will be delivered in [listener]
     *
     * [page] - The [page] number should be provided along with the request url
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param page [Int]
     * @param listener [IOnGetDeviceListListener]
     */
    fun getDeviceList(
        accessToken: String, refreshToken: String,
        page: Int = 1, listener: IOnGetDeviceListListener
    )

    /**
     * API call for initiating the locking/unlocking of the SmartLock.
     * ideal to call if for example user presses a button from the UI.
     * Response will be delivered in [listenerLockUnlockSmartLock] listener
     *
     * @param deviceId (String)
     * @param lockState (String)
     * @param listenerLockUnlockSmartLock IOnLockUnlockSmartLockListener
     */
    fun lockUnlockSmartLock(
        deviceId: String,
        lockState: String,
        listenerLockUnlockSmartLock: IOnLockUnlockSmartLockListener
    )

    /**
     * API call for initiating the locking/unlocking of the SmartLock.
     * ideal to call if for example user presses a button from the UI.
     * Response will be delivered in [listenerLockUnlockSmartLock] listener
     *
     * @param accessToken (String)
     * @param refreshToken (String)
     * @param deviceId (String)
     * @param lockState (String)
     * @param listenerLockUnlockSmartLock IOnLockUnlockSmartLockListener
     */
    fun lockUnlockSmartLock(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        lockState: String,
        listenerLockUnlockSmartLock: IOnLockUnlockSmartLockListener
    )

    /**
     * API call for obtaining the Smart Home pass.
     * Response will be delivered in [listener]
     *
     * @param listener [IOnGetSmartHomePass]
     */
    fun getSmartHomePass(listener: IOnGetSmartHomePass)

    /**
     * API call for obtaining the Smart Home pass.
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param listener [IOnGetSmartHomePass]
     */
    fun getSmartHomePass(accessToken: String, refreshToken: String, listener: IOnGetSmartHomePass)

    /**
     * API call to get Cynefen Smart Home user data
     * Response will be delivered in [listener]
     *
     * @param listener [IOnGetSmartHomeUserListener]
     */
    fun getSmartHomeUser(listener: IOnGetSmartHomeUserListener)

    /**
     * API call to get Cynefen Smart Home user data
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param listener [IOnGetSmartHomeUserListener]
     */
    fun getSmartHomeUser(
        accessToken: String,
        refreshToken: String,
        listener: IOnGetSmartHomeUserListener
    )

    /**
     * API call to add a Cynefen Smart Home device to require to property id
     * Response will be delivered in [listener]
     *
     * @param propertyId [Int]
     * @param serialNumber [String]
     * @param listener [IOnAddPropertyToDeviceListener]
     */
    fun addPropertyToDevice(
        propertyId: Int,
        serialNumber: String,
        listener: IOnAddPropertyToDeviceListener
    )

    /**
     * API call to add a Cynefen Smart Home device to require to property id
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param propertyId [Int]
     * @param serialNumber [String]
     * @param listener [IOnAddPropertyToDeviceListener]
     */
    fun addPropertyToDevice(
        accessToken: String,
        refreshToken: String,
        propertyId: Int,
        serialNumber: String,
        listener: IOnAddPropertyToDeviceListener
    )

    /**
     * API to create a code for smart lock with smart home credential
     * Response will be delivered in [listener]
     *
     * @param startTime [String]
     * @param endTime [String]
     * @param property [List]
     * @param firstName [String]
     * @param lastName [String]
     * @param listener [IOnCreateAccessCodeListener]
     */
    fun createAccessCode(
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: IOnCreateAccessCodeListener
    )

    /**
     * API to create a code for smart lock with smart home credential
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param startTime [String]
     * @param endTime [String]
     * @param property [List]
     * @param firstName [String]
     * @param lastName [String]
     * @param listener [IOnCreateAccessCodeListener]
     */
    fun createAccessCode(
        accessToken: String,
        refreshToken: String,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: IOnCreateAccessCodeListener
    )

    /**
     * API call to update Access settings for a user
     * Response will be delivered in [listener]
     *
     * @param userId [Int]
     * @param startTime [String]
     * @param endTime [String]
     * @param property [List]
     * @param firstName [String]
     * @param lastName [String]
     * @param listener [IOnUpdateAccessGuest]
     */
    fun updateAccess(
        userId: Int,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: IOnUpdateAccessGuest
    )

    /**
     * API call to update access user data
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param userId [Int]
     * @param startTime [String]
     * @param endTime [String]
     * @param property [List]
     * @param firstName [String]
     * @param lastName [String]
     * @param listener [IOnUpdateAccessGuest]
     */
    fun updateAccess(
        accessToken: String,
        refreshToken: String,
        userId: Int,
        startTime: String,
        endTime: String,
        property: List<Int>,
        firstName: String?,
        lastName: String?,
        listener: IOnUpdateAccessGuest
    )

    /**
     * API call to delete access code
     * Response will be delivered in [listener]
     *
     * @param userId [Int]
     * @param listener [IOnDeleteAccessGuest]
     */
    fun deleteAccess(userId: Int, listener: IOnDeleteAccessGuest)

    /**
     * API call to delete access code
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param userId [Int]
     * @param listener [IOnDeleteAccessGuest]
     */
    fun deleteAccess(
        accessToken: String,
        refreshToken: String,
        userId: Int,
        listener: IOnDeleteAccessGuest
    )

    /**
     * API call to create unaffiliated thermostat device
     * Response will be delivered in [listener]
     *
     * @param serialNum [String]
     * @param firmwareVersion [String]
     * @param product [String]
     * @param listener [IOnCreateUnaffiliatedDeviceListener]
     */
    fun createUnaffiliatedDevice(
        serialNum: String,
        firmwareVersion: String,
        product: String,
        listener: IOnCreateUnaffiliatedDeviceListener
    )

    /**
     * API call to create unaffiliated thermostat device
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param serialNum [String]
     * @param firmwareVersion [String]
     * @param product [String]
     * @param listener [IOnCreateUnaffiliatedDeviceListener]
     */
    fun createUnaffiliatedDevice(
        accessToken: String,
        refreshToken: String,
        serialNum: String,
        firmwareVersion: String,
        product: String,
        listener: IOnCreateUnaffiliatedDeviceListener
    )

    /**
     * API call to toggle light state
     * Response will be delivered in [listener]
     *
     * @param deviceId [String]
     * @param lightStatus [CynefenSDKSmartHome.CynefenSmartLightStatus]
     * @param listener [ILightDeviceListener]
     */
    fun toggleLight(
        deviceId: String,
        lightStatus: CynefenSDKSmartHome.CynefenSmartLightStatus,
        listener: ILightDeviceListener
    )

    /**
     * API call to toggle light state
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param deviceId [String]
     * @param lightStatus [CynefenSDKSmartHome.CynefenSmartLightStatus]
     * @param listener [ILightDeviceListener]
     */
    fun toggleLight(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        lightStatus: CynefenSDKSmartHome.CynefenSmartLightStatus,
        listener: ILightDeviceListener
    ): Unit?

    /**
     * API call to update brightness level of a light if it supports
     * Response will be delivered in [listener]
     *
     * @param deviceId [String]
     * @param dimmerLevel [Int]
     * @param listener [ILightDeviceListener]
     */
    fun setDimmerLevel(
        deviceId: String,
        dimmerLevel: Int,
        listener: ILightDeviceListener
    )

    /**
     * API call to update brightness level of a light if it supports
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param deviceId [String]
     * @param dimmerLevel [Int]
     * @param listener [ILightDeviceListener]
     */
    fun setDimmerLevel(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        dimmerLevel: Int,
        listener: ILightDeviceListener
    ): Unit?

    /**
     * API call to toggle garage door properties
     * Response will be delivered in [listener]
     *
     * @param deviceId [String]
     * @param garageDoorStatus [CynefenSDKSmartHome.CynefenSmartGarageDoorStatus]
     * @param listener [ILightDeviceListener]
     */
    fun toggleGarageDoor(
        deviceId: String,
        garageDoorStatus: CynefenSDKSmartHome.CynefenSmartGarageDoorStatus,
        listener: ILightDeviceListener
    )

    /**
     * API call to toggle garage door properties
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param deviceId [String]
     * @param garageDoorStatus [CynefenSDKSmartHome.CynefenSmartGarageDoorStatus]
     * @param listener [ILightDeviceListener]
     */
    fun toggleGarageDoor(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        garageDoorStatus: CynefenSDKSmartHome.CynefenSmartGarageDoorStatus,
        listener: ILightDeviceListener
    ): Unit?

    /**
     * API call to set thermostat device settings
     * Response will be delivered in [listener]
     *
     * @param deviceId [String]
     * @param mode [ThermostatModeOptions?]
     * @param fan [ThermostatFanOptions?]
     * @param low [Int?]
     * @param high [Int?]
     * @param listener [IOnSetThermostatSettingsListener]
     */
    fun setThermostatSettings(
        deviceId: String,
        mode: ThermostatModeOptions? = null,
        fan: ThermostatFanOptions? = null,
        high: Int? = null,
        low: Int? = null,
        listener: IOnSetThermostatSettingsListener
    )

    /**
     * API call to set thermostat device settings
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param deviceId [String]
     * @param mode [ThermostatModeOptions?]
     * @param fan [ThermostatFanOptions?]
     * @param low [Int?]
     * @param high [Int?]
     * @param listener [IOnSetThermostatSettingsListener]
     */
    fun setThermostatSettings(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        mode: ThermostatModeOptions? = null,
        fan: ThermostatFanOptions? = null,
        high: Int? = null,
        low: Int? = null,
        listener: IOnSetThermostatSettingsListener
    )

    /**
     * API call to update smart home user data
     * Response will be delivered in [listener]
     *
     * @param firstName [String?]
     * @param lastName [String?]
     * @param email [String?]
     * @param phone [String?]
     * @param listener [IOnUpdateSmartHomeUserListener]
     */
    fun updateSmartHomeUserData(
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        phone: String? = null,
        listener: IOnUpdateSmartHomeUserListener
    )

    /**
     * API call to update smart home user data
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param firstName [String?]
     * @param lastName [String?]
     * @param email [String?]
     * @param phone [String?]
     * @param listener [IOnUpdateSmartHomeUserListener]
     */
    fun updateSmartHomeUserData(
        accessToken: String,
        refreshToken: String,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        phone: String? = null,
        listener: IOnUpdateSmartHomeUserListener
    )

    /**
     * API call to get smart home device logs
     * Response will be delivered in [listener]
     *
     * @param deviceId [String]
     * @param pageSize [Int]
     * @param pageNumber [Int]
     * @param listener [IOnGetDeviceLogsListener]
     */
    fun getDeviceLogs(
        deviceId: String,
        pageSize: Int,
        pageNumber: Int,
        listener: IOnGetDeviceLogsListener
    )

    /**
     * API call to get smart home device logs
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param deviceId [String]
     * @param pageSize [Int]
     * @param pageNumber [Int]
     * @param listener [IOnGetDeviceLogsListener]
     */
    fun getDeviceLogs(
        accessToken: String,
        refreshToken: String,
        deviceId: String,
        pageSize: Int,
        pageNumber: Int,
        listener: IOnGetDeviceLogsListener
    )

    /**
     * API call to fetch firebase authentication tokens
     * Response will be delivered in [listener]
     *
     * @param listener [IOnGetFirebaseTokenListener]
     */
    fun getFirebaseToken(listener: IOnGetFirebaseTokenListener)

    /**
     * API call to fetch firebase authentication tokens
     * Response will be delivered in [listener]
     *
     * @param accessToken [String]
     * @param refreshToken [String]
     * @param listener [IOnGetFirebaseTokenListener]
     */
    fun getFirebaseToken(
        accessToken: String,
        refreshToken: String,
        listener: IOnGetFirebaseTokenListener
    )
}
