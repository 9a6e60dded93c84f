/*
 * The action runs synchronously on the caller's thread, before the gate call returns.
 */
package com.gm.scan.wholes.ext

import android.app.Activity

/*
 * Ad gates: an interstitial or full-screen ad would show before the action. No ad SDK ships with
 * the app, so the action runs at once.
 */

fun Activity.loadInter(action: () -> Unit) = action()

fun Activity.loadFull(action: () -> Unit) = action()

@JvmName("loadInterFor")
fun loadInter(activity: Activity, action: () -> Unit) = activity.loadInter(action)

@JvmName("loadFullFor")
fun loadFull(activity: Activity, action: () -> Unit) = activity.loadFull(action)
