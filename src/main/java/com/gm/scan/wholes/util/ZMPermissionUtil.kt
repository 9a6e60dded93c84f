/*
 * Checks runtime permissions and opens the app's system settings page. isGran is true for an empty
 * array, since all holds when there are no elements.
 */
package com.gm.scan.wholes.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object ZMPermissionUtil {

    /** True when every permission in permissions is granted. */
    @JvmStatic
    fun isGran(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Opens the system settings page of this app, where its permissions are switched. */
    @JvmStatic
    fun GoToSetting(activity: Activity) {
        // The package URI built from this app's package name selects its details page.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
