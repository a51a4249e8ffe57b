// The app's part, and no more: sign in, list the devices, unlock a lock, printing each result.
// It runs under Robolectric, this SDK's Android host here, against the stand-ins in stubs/.
// Run it with: mvn -q test -Dtest=SmartHomeExample
package example

import com.cynefen.sdk.CynefenSharedPreferences
import com.cynefen.sdk.activitydelegate.CynefenSdkActivityDelegate
import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.smarthome.model.AuthResponse
import com.cynefen.sdk.smarthome.model.CynefenSDKSmartHomeConfiguration
import com.cynefen.sdk.smarthome.model.LockUnlockResponse
import com.cynefen.sdk.smarthome.model.SmartHomeDevice
import com.cynefen.sdk.smarthome.repository.CynefenSDKSmartHome
import com.cynefen.sdk.smarthome.repository.ICynefenSDKSmartHome
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStub
import stubs.SmartHomeApiStub

@RunWith(RobolectricTestRunner::class)
class SmartHomeExample {
    @Test
    fun run() {
        // Installed before anything else, in the same order as SmartHomeTestSupport: the key
        // store, then the preferences, then the server and init.
        AndroidKeyStoreStub.install()
        val api = SmartHomeApiStub()
        // The returned owner ties each device to this account, and frontDoor is kept for its id in
        // the unlock call and its state at the end.
        val owner = api.addAccount("alex@example.com", "s3cret", "Alex", "Reed", "+15550100")
        val frontDoor = api.addDevice(owner, "lock", "Front door", "state" to "locked")
        api.addDevice(owner, "switch", "Porch light", "state" to "off")
        api.addDevice(owner, "camera", "Doorbell camera")
        // start gives the base URL that the configuration below is built from.
        val apiUrl = api.start()

        // Must run before init and login, since with SDK storage the sign-in tokens are written to
        // these preferences.
        CynefenSharedPreferences.init(RuntimeEnvironment.getApplication())
        val sdk = CynefenSDKSmartHome.getInstance()!!
        // true turns on SDK storage; without it the storage overloads used below fail with code
        // -6002 and send nothing.
        sdk.init(
            CynefenSDKSmartHomeConfiguration(apiUrl, true),
            object : CynefenSdkActivityDelegate {
                override fun log(message: String) = println("log: $message")

                override fun error(error: CynefenError, exception: Exception) = println("error: ${error.message} (${error.code})")
            },
        )

        // Each step waits for its answer, so login has stored the tokens before the device list
        // and the unlock read them.
        await { done ->
            sdk.login("alex@example.com", "s3cret", object : ICynefenSDKSmartHome.IOnSHAuthListener {
                override fun onSuccess(response: AuthResponse?) = done("signed in, token expires on ${response?.expiresOn}")

                override fun onFailed(error: CynefenError) = done("sign-in failed: ${error.message}")
            })
        }
        await { done ->
            sdk.getDeviceList(1, object : ICynefenSDKSmartHome.IOnGetDeviceListListener {
                // orEmpty prints an empty list when the response is null.
                override fun onSuccess(response: List<SmartHomeDevice>?) =
                    done("devices: " + response.orEmpty().joinToString { "${it.name} (${it.type}, ${it.state})" })

                override fun onFailed(error: CynefenError) = done("device list failed: ${error.message}")
            })
        }
        await { done ->
            sdk.lockUnlockSmartLock(frontDoor["id"] as String, "unlock", object : ICynefenSDKSmartHome.IOnLockUnlockSmartLockListener {
                override fun onSuccess(response: LockUnlockResponse?) = done("unlock: ${response?.message}")

                override fun onFailed(error: CynefenError) = done("unlock failed: ${error.message}")
            })
        }
        println("the front door is now ${frontDoor["state"]}")
        api.shutdown()
    }

    /** Retrofit answers on OkHttp's threads, so each call is awaited on a latch. */
    private fun await(call: (done: (String) -> Unit) -> Unit) {
        val latch = CountDownLatch(1)
        // The result is printed before the latch is released, so the lines come out in call order.
        call { result ->
            println(result)
            latch.countDown()
        }
        // If neither callback runs within 30 seconds, check throws IllegalStateException with this
        // message and the run fails.
        check(latch.await(30, TimeUnit.SECONDS)) { "no answer in 30 seconds" }
    }
}
