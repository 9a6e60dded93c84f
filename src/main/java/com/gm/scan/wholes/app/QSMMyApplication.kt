/*
 * Application class that publishes itself as a process-wide Context and starts what must be ready
 * before any screen opens.
 */
package com.gm.scan.wholes.app

import android.app.Application
import android.content.Context
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool

class QSMMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because the database helper and the Retrofit client read CONTEXT; reading it
        // before this throws UninitializedPropertyAccessException.
        CONTEXT = this
        // Nothing else loads the calculator's key sounds.
        SoundVibrationTool.init(this)
        // SDKs start only once the user has agreed; a later launch starts them here.
        if (QSMAppConfig.isAgree) initSDK()
    }

    /**
     * Called after the agreement is accepted. No third-party SDK ships with the app, so there is
     * nothing to start yet.
     */
    fun initSDK() {
    }
}
