/*
 * Asks ConnectivityManager whether the active network is connected; having no active network gives
 * null, which counts as offline.
 */
package com.gm.scan.wholes.util

import android.content.Context
import android.net.ConnectivityManager

/** True when the device has a connected network. */
fun Context.isInternetAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return cm.activeNetworkInfo?.isConnected == true
}
