/*
 * Gives the version name that the build wrote into BuildConfig.
 */
package com.gm.scan.wholes.util

import com.gm.scan.wholes.BuildConfig

object FastAppUtils {
    @JvmStatic
    fun getAppVersionName(): String = BuildConfig.VERSION_NAME
}
