/*
 * Keeps the agreement flag and OCR token in FastMmkvUtil storage; every read goes back to the
 * store, so no value is cached here.
 */
package com.gm.scan.wholes.config

import com.gm.scan.wholes.util.FastMmkvUtil

object QSMAppConfig {

    val isAgree: Boolean
        get() = FastMmkvUtil.getBoolean("isAgree")

    fun saveAgreement(agree: Boolean) {
        FastMmkvUtil.set("isAgree", agree)
    }

    /** The OCR access token that QSMOcrUtilSup fetched. */
    var token: String
        get() = FastMmkvUtil.getString("ocr_token")
        set(value) = FastMmkvUtil.set("ocr_token", value)

    fun hasGotToken(): Boolean = token.isNotEmpty()
}
