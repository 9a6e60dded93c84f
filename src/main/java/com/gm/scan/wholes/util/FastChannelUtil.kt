/*
 * Reads the release channel from the application's manifest meta-data.
 */
package com.gm.scan.wholes.util

import android.content.Context
import android.content.pm.PackageManager

object FastChannelUtil {

    /** The release channel from the manifest's CHANNEL meta-data, "" when none is set. */
    @JvmStatic
    fun getChannel(context: Context): String {
        // Without GET_META_DATA, metaData is not filled in; an app with no meta-data has null
        // metaData, hence the safe call.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
