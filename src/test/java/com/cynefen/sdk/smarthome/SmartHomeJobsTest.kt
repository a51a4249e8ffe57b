/*
 * Checks every smart home job against SmartHomeApiStub, running the whole class twice, with
 * useSDKStorage true and false. Before each test SmartHomeTestSupport has started the server,
 * signed in and recorded the tokens; api then calls either the overload that reads stored tokens
 * or the one taking tokens.first and tokens.second, so one body covers both. Most tests check the
 * listener's answer and also the server's own record, such as server.device, accessEntries or the
 * request log, so a job that answers well but changes nothing still fails.
 */
package com.cynefen.sdk.smarthome

import com.cynefen.sdk.CynefenSharedPreferences
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.model.AddPropertyToDeviceResponse
import com.cynefen.sdk.smarthome.model.AuthResponse
import com.cynefen.sdk.smarthome.model.CreateAccessCodeResponse
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeRefreshTokenException
import com.cynefen.sdk.smarthome.model.GetDeviceLogsResponse
import com.cynefen.sdk.smarthome.model.GetFirebaseTokenResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomeAccessDataResponse
import com.cynefen.sdk.smarthome.model.GetSmartHomePassResponse
import com.cynefen.sdk.smarthome.model.LockUnlockResponse
import com.cynefen.sdk.smarthome.model.MessageResponse
import com.cynefen.sdk.smarthome.model.PropertyDevice
import com.cynefen.sdk.smarthome.model.SmartHomeDevice
import com.cynefen.sdk.smarthome.model.SmartHomeUserDataResponse
import com.cynefen.sdk.smarthome.model.ThermostatModeOptions
import com.cynefen.sdk.smarthome.repository.CynefenSDKSmartHome.CynefenSmartGarageDoorStatus
import com.cynefen.sdk.smarthome.repository.CynefenSDKSmartHome.CynefenSmartLightStatus
import com.cynefen.sdk.smarthome.repository.ICynefenSDKSmartHome.*
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner

/** One test a job, each through the storage overloads and through the token-passing ones. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class SmartHomeJobsTest(storage: Boolean) : SmartHomeTestSupport(storage) {
    companion object {
        /**
         * Each array is one constructor argument set; the name puts the storage flag into each
         * test's report.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "useSDKStorage={0}")
        fun modes() = listOf(arrayOf<Any>(true), arrayOf<Any>(false))
    }

    @Test
    @Suppress("DEPRECATION")
    fun signInStoresTheTokensEncryptedOnlyWithSdkStorage() {
        assertTrue(server.isValidAccessToken(auth.token))
        val stored = CynefenSharedPreferences.getString("SMART_HOME_AUTH_TOKEN")
        if (storage) {
            // With SDK storage the stored value must differ from the token and decrypt back to it.
            assertNotEquals(auth.token, stored)
            assertEquals(auth.token, KeyStoreUtils.aesDecrypt(stored))
        } else {
            // Without SDK storage sign-in writes nothing under this key.
            assertNull(stored)
        }
        // Wrong credentials give the server's message with its HTTP status, 400, as the code.
        val refused = CynefenError("Unable to log in with provided credentials.", 400)
        assertEquals(refused, call<IOnSHAuthListener> { sdk.login(EMAIL, "wrong", it) }.error)
        // The same sign-in through IOnLoginListener must give a working token and the same
        // refusal.
        assertTrue(server.isValidAccessToken(call<IOnLoginListener> { sdk.login(EMAIL, PASSWORD, it) }.ok<AuthResponse>().token))
        assertEquals(refused, call<IOnLoginListener> { sdk.login(EMAIL, "wrong", it) }.error)
    }

    @Test
    fun refreshTokenRotatesTheTokensAndReportsAFailure() {
        val fresh = call<IOnSHAuthListener> { sdk.refreshToken(auth.token, auth.refreshToken, it) }.ok<AuthResponse>()
        assertNotEquals(auth.token, fresh.token)
        assertTrue(server.isValidAccessToken(fresh.token))
        // Exactly one onTokenRefresh call so far, with the refresh token first and the access
        // token second; sign-in itself does not call it.
        assertEquals(listOf(fresh.refreshToken to fresh.token), refreshed)
        // Without storage getString gives null here, and the assertion expects aesDecrypt of null
        // to be null too.
        assertEquals(fresh.token.takeIf { storage }, KeyStoreUtils.aesDecrypt(CynefenSharedPreferences.getString("SMART_HOME_AUTH_TOKEN")))

        // Reusing the first refresh token fails: the refresh above replaced it, so the server
        // answers 401.
        val failed = call<IOnSHAuthListener> { sdk.refreshToken(auth.token, auth.refreshToken, it) }.error
        assertEquals(CynefenError("Invalid refresh token.", 401), failed)
        // single also proves the failure reached the delegate exactly once, alongside the
        // listener.
        val (error, exception) = errors.single()
        assertEquals(failed, error)
        assertTrue(exception is CynefenSDKSmartHomeRefreshTokenException)
        assertEquals(failed!!.message, exception.message)
    }

    @Test
    fun a403IsRefreshedAndRetriedOnce() {
        // Every issued access token now fails, so the first request gets a 403, which the SDK
        // answers by refreshing and retrying.
        server.expireTokens()
        val user = api<IOnGetSmartHomeUserListener>({ sdk.getSmartHomeUser(it) }) { t, r, l -> sdk.getSmartHomeUser(t, r, l) }
        assertEquals("Alex", user.ok<SmartHomeUserDataResponse>().firstName)
        assertEquals(1, requests("/v2/refresh_token/"))
        assertEquals("Token ${refreshed.single().second}", server.requests.last().getHeader("Authorization"))

        val stranger = server.addAccount("sam@example.com", "pw", "Sam", "Lee", "+15550101")
        val id = server.addDevice(stranger, "lock", "Their door", "state" to "locked")["id"] as String
        // This 403 is a permission refusal, not an expired token; the SDK still refreshes once,
        // retries, and then reports it.
        val refused = api<IOnLockUnlockSmartLockListener>({ sdk.lockUnlockSmartLock(id, "unlock", it) }) { t, r, l -> sdk.lockUnlockSmartLock(t, r, id, "unlock", l) }
        assertEquals(CynefenError("You do not have permission to perform this action.", 403), refused.error)
        // Two refreshes in total show the retry happens once per call, not in a loop.
        assertEquals(2, requests("/v2/refresh_token/"))
        assertEquals("locked", server.device(id)["state"])
    }

    @Test
    fun propertyDevicesJoinEveryPage() {
        // Five devices belong to property 7 and one to property 8, which must not appear.
        repeat(5) { server.addPropertyDevice("P-$it", "1.0", "thermostat", 7) }
        server.addPropertyDevice("Q-1", "1.0", "thermostat", 8)
        // Run twice so the second listing must start empty; pages kept from the first call would
        // give ten entries.
        repeat(2) {
            val devices = api<IOnGetPropertyDevicesListener>({ sdk.getPropertyDevices(7, 1, it) }) { t, r, l -> sdk.getPropertyDevices(t, r, 7, 1, l) }
            assertEquals((0..4).map { "P-$it" }, devices.ok<List<PropertyDevice>>().map { it.serial_num })
        }
    }

    @Test
    fun deviceListJoinsPagesOfTheSupportedTypesWithAnId() {
        val supported = listOf("lock", "thermostat", "switch", "dimmer", "temp_flood_sensor", "garage_door", "window_door_sensor")
        supported.forEach { server.addDevice(owner, it, "My $it") }
        // Unsupported types, a type in the wrong case and a device whose id is null must all be
        // dropped.
        server.addDevice(owner, "camera", "Doorbell")
        server.addDevice(owner, "Lock", "Wrong case")
        server.addDevice(owner, "lock", "Not set up", "id" to null)
        val devices = api<IOnGetDeviceListListener>({ sdk.getDeviceList(1, it) }) { t, r, l -> sdk.getDeviceList(t, r, 1, l) }
        assertEquals(supported, devices.ok<List<SmartHomeDevice>>().map { it.type })
        // Ten devices were added here, and five page requests to the list path are expected before
        // the listener hears back.
        assertEquals(5, requests("/v2/device?"))
    }

    @Test
    fun aListingThatFailsOnALaterPageLeavesNothingForTheNext() {
        // MockWebServer on loopback and a free port serves the queued answers in order, whatever
        // the request.
        val flaky = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // init points the SDK at this server, keeping the storage mode and the delegate.
        sdk.init(CynefenSDKSmartHomeConfiguration(flaky.url("/").toString(), storage), delegate)
        // One page holding one lock with the given serial; next is either a JSON string, which
        // leads to another request, or null, which ends the listing.
        val page = { serial: String, next: String -> MockResponse().setBody("""{"results":[{"id":"1","type":"lock","serial_num":"$serial"}],"next":$next}""") }
        // Each job gets three answers in turn: page A pointing on, a 500, then a last page B; two
        // jobs use the queue, hence repeat(2).
        repeat(2) { listOf(page("A", "\"page=2\""), MockResponse().setResponseCode(500), page("B", "null")).forEach(flaky::enqueue) }
        val devices = { api<IOnGetDeviceListListener>({ sdk.getDeviceList(1, it) }) { t, r, l -> sdk.getDeviceList(t, r, 1, l) } }
        // Page A arrives, the second request gets the 500, and the whole call fails with that
        // status instead of returning A.
        assertEquals(500, devices().error!!.code)
        // The next call takes page B, which ends the listing, and returns only B, so A from the
        // failed call was dropped.
        assertEquals(listOf("B"), devices().ok<List<SmartHomeDevice>>().map { it.serial_num })
        val propertyDevices = { api<IOnGetPropertyDevicesListener>({ sdk.getPropertyDevices(7, 1, it) }) { t, r, l -> sdk.getPropertyDevices(t, r, 7, 1, l) } }
        // The property device listing keeps the same rule against the second half of the queue.
        assertEquals(500, propertyDevices().error!!.code)
        assertEquals(listOf("B"), propertyDevices().ok<List<PropertyDevice>>().map { it.serial_num })
        flaky.shutdown()
    }

    @Test
    fun unlockingChangesTheLock() {
        val id = server.addDevice(owner, "lock", "Front door", "state" to "locked")["id"] as String
        val answer = api<IOnLockUnlockSmartLockListener>({ sdk.lockUnlockSmartLock(id, "unlock", it) }) { t, r, l -> sdk.lockUnlockSmartLock(t, r, id, "unlock", l) }
        // The expected answer is the device name and its new state; the server's own record must
        // change as well.
        assertEquals("Front door: unlocked", answer.ok<LockUnlockResponse>().message)
        assertEquals("unlocked", server.device(id)["state"])
    }

    @Test
    fun toggleLightSwitchesIt() {
        val id = server.addDevice(owner, "switch", "Porch", "state" to "off")["id"] as String
        val answer = api<ILightDeviceListener>({ sdk.toggleLight(id, CynefenSmartLightStatus.ON, it) }) { t, r, l -> sdk.toggleLight(t, r, id, CynefenSmartLightStatus.ON, l) }
        assertEquals("Porch: on", answer.ok<MessageResponse>().message)
        assertEquals("on", server.device(id)["state"])
    }

    @Test
    fun setDimmerLevelDimsTheLight() {
        val id = server.addDevice(owner, "dimmer", "Lounge", "state" to "off")["id"] as String
        val answer = api<ILightDeviceListener>({ sdk.setDimmerLevel(id, 40, it) }) { t, r, l -> sdk.setDimmerLevel(t, r, id, 40, l) }
        assertEquals("Lounge: level 40", answer.ok<MessageResponse>().message)
        assertEquals(40, server.device(id)["level"])
    }

    @Test
    fun garageDoorSecuredLocksAndUnsecuredUnlocks() {
        val id = server.addDevice(owner, "garage_door", "Garage", "state" to "locked")["id"] as String
        // Starting locked, UNSECURED must unlock and then SECURED lock again, so each status is
        // seen to change the state.
        for ((status, state) in listOf(CynefenSmartGarageDoorStatus.UNSECURED to "unlocked", CynefenSmartGarageDoorStatus.SECURED to "locked")) {
            val answer = api<ILightDeviceListener>({ sdk.toggleGarageDoor(id, status, it) }) { t, r, l -> sdk.toggleGarageDoor(t, r, id, status, l) }
            assertEquals("Garage: $state", answer.ok<MessageResponse>().message)
            assertEquals(state, server.device(id)["state"])
        }
    }

    @Test
    fun thermostatChangesOnlyTheSettingsGiven() {
        // A mutable map, handed to the server as the device's settings, so the test can read back
        // what the server changed.
        val settings = mutableMapOf<String, Any?>("mode" to "heat", "fan" to "auto", "high" to 72, "low" to 65)
        val id = server.addDevice(owner, "thermostat", "Hall", "settings" to settings)["id"] as String
        val cool = ThermostatModeOptions.COOL
        // Only mode and high are given; fan and low are left out of the call.
        val answer =
            api<IOnSetThermostatSettingsListener>({ sdk.setThermostatSettings(id, mode = cool, high = 75, listener = it) }) { t, r, l ->
                sdk.setThermostatSettings(t, r, id, mode = cool, high = 75, listener = l)
            }
        // The answer is a plain String naming only the settings that were sent.
        assertEquals("Settings updated: mode=cool, high=75", answer.ok<String>())
        assertEquals(mapOf("mode" to "cool", "fan" to "auto", "high" to 75, "low" to 65), settings)
    }

    @Test
    fun deviceLogsComeBackAPageAtATime() {
        val id = server.addDevice(owner, "lock", "Back door", "state" to "locked")["id"] as String
        // Two lock events through the token overload, which works in both modes; ok only checks
        // that each succeeded.
        for (state in listOf("unlock", "lock")) call<IOnLockUnlockSmartLockListener> { sdk.lockUnlockSmartLock(tokens.first, tokens.second, id, state, it) }.ok<Any>()
        val logs = api<IOnGetDeviceLogsListener>({ sdk.getDeviceLogs(id, 1, 2, it) }) { t, r, l -> sdk.getDeviceLogs(t, r, id, 1, 2, l) }.ok<GetDeviceLogsResponse>()
        // count reports both events while results holds just one, the locked event, for the page
        // asked for.
        assertEquals(2, logs.count)
        assertEquals(listOf("locked"), logs.results!!.map { it.eventData })
        assertEquals(id.toInt(), logs.results!!.single().device)
    }

    @Test
    fun createUnaffiliatedDeviceAddsIt() {
        val created =
            api<IOnCreateUnaffiliatedDeviceListener>({ sdk.createUnaffiliatedDevice("T-100", "2.1", "thermostat", it) }) { t, r, l ->
                sdk.createUnaffiliatedDevice(t, r, "T-100", "2.1", "thermostat", l)
            }.ok<PropertyDevice>()
        assertEquals(listOf("T-100", "2.1", null), listOf(created.serial_num, created.firmware_version, created.property))
        // The server now holds this one property device, under the id it returned.
        assertEquals(created.id, server.propertyDevices.single()["id"])
    }

    @Test
    fun addPropertyToDeviceListsItUnderTheProperty() {
        server.addPropertyDevice("T-200", "2.1", "thermostat", null)
        val added = api<IOnAddPropertyToDeviceListener>({ sdk.addPropertyToDevice(9, "T-200", it) }) { t, r, l -> sdk.addPropertyToDevice(t, r, 9, "T-200", l) }
        // The property comes back as the string 9 though an Int was sent.
        assertEquals("9", added.ok<AddPropertyToDeviceResponse>().property)
        val listed = call<IOnGetPropertyDevicesListener> { sdk.getPropertyDevices(tokens.first, tokens.second, 9, 1, it) }
        assertEquals(listOf("T-200"), listed.ok<List<PropertyDevice>>().map { it.serial_num })
    }

    @Test
    fun guestAccessIsCreatedListedUpdatedAndDeleted() {
        // Fixed times: start, the first end, and the later end used by the update.
        val (start, end, later) = listOf("2027-01-01T10:00:00Z", "2027-01-02T10:00:00Z", "2027-01-03T10:00:00Z")
        val code =
            api<IOnCreateAccessCodeListener>({ sdk.createAccessCode(start, end, listOf(9), "Kim", "Lo", it) }) { t, r, l ->
                sdk.createAccessCode(t, r, start, end, listOf(9), "Kim", "Lo", l)
            }.ok<CreateAccessCodeResponse>().code
        // The listing must hold exactly the one entry just created, with the same code, guest
        // name, end and property.
        val entry = api<IOnGetSmartHomeAccessData>({ sdk.getSmartHomeAccessData(it) }) { t, r, l -> sdk.getSmartHomeAccessData(t, r, l) }
            .ok<GetSmartHomeAccessDataResponse>().results!!.single()
        assertEquals(listOf(code, "Kim", end, listOf(9)), listOf(entry.code, entry.userFirstName, entry.endTime, entry.property))
        val userId = entry.userId!!
        api<IOnUpdateAccessGuest>({ sdk.updateAccess(userId, start, later, listOf(9), "Kim", "Lo", it) }) { t, r, l ->
            sdk.updateAccess(t, r, userId, start, later, listOf(9), "Kim", "Lo", l)
        }.ok<Unit?>()
        assertEquals(later, server.accessEntries.single()["end_time"])
        api<IOnDeleteAccessGuest>({ sdk.deleteAccess(userId, it) }) { t, r, l -> sdk.deleteAccess(t, r, userId, l) }.ok<Unit?>()
        assertTrue(server.accessEntries.isEmpty())
    }

    @Test
    fun profileIsReadAndUpdated() {
        val before = api<IOnGetSmartHomeUserListener>({ sdk.getSmartHomeUser(it) }) { t, r, l -> sdk.getSmartHomeUser(t, r, l) }.ok<SmartHomeUserDataResponse>()
        assertEquals(SmartHomeUserDataResponse(owner.id, "Alex", "Reed", EMAIL, "+15550100"), before)
        // Only phone is given; the other fields must stay as they were, as the copy below checks.
        val after =
            api<IOnUpdateSmartHomeUserListener>({ sdk.updateSmartHomeUserData(phone = "+15550199", listener = it) }) { t, r, l ->
                sdk.updateSmartHomeUserData(t, r, phone = "+15550199", listener = l)
            }
        assertEquals(before.copy(phone = "+15550199"), after.ok<SmartHomeUserDataResponse>())
    }

    @Test
    fun mobilePassCarriesTheUsersPassAndWorkingTokens() {
        val pass = api<IOnGetSmartHomePass>({ sdk.getSmartHomePass(it) }) { t, r, l -> sdk.getSmartHomePass(t, r, l) }.ok<GetSmartHomePassResponse>()
        assertEquals("PASS-${owner.id}", pass.passId)
        // The OAuth access token inside the pass must be one the server accepts.
        assertTrue(server.isValidAccessToken(pass.oauth!!.accessToken!!))
    }

    @Test
    fun firebaseTokenIsTheOneSignInGave() {
        val answer = api<IOnGetFirebaseTokenListener>({ sdk.getFirebaseToken(it) }) { t, r, l -> sdk.getFirebaseToken(t, r, l) }
        // Compares against the firebaseToken field of the setup's sign-in answer.
        assertEquals(auth.firebaseToken, answer.ok<GetFirebaseTokenResponse>().token)
    }
}
