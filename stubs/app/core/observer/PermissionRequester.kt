/*
 * Stand-in for a runtime-permission helper library (not served here), on RxJava 2: request(*permissions)
 * asks the system once through the activity's result registry and reports one PermissionResult for them all.
 */
package app.core.observer

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicInteger

/** granted: every permission asked for is granted; shouldShowRationale: the system would explain a denied one. */
class PermissionResult(val granted: Boolean, val shouldShowRationale: Boolean)

class PermissionRequester(private val activity: ComponentActivity) {

    fun request(vararg permissions: String): Single<PermissionResult> = Single.create { emitter ->
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_requester_" + NEXT_KEY.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { answers ->
            launcher?.unregister()
            val denied = permissions.filter { answers[it] != true }
            emitter.onSuccess(PermissionResult(denied.isEmpty(),
                denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }))
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val NEXT_KEY = AtomicInteger()
    }
}
