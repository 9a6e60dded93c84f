package com.gm.scan.wholes.bean

/** One entry of the agreement list: protocolType 1 privacy, 2 user agreement, 7 SDK list, 8 detailed list. */
data class QSMAgreementBean(val protocolType: Int?, val protocolUrl: String?)

/** Feedback sent from the account tab. */
data class QSMSupFeedbackBean(val content: String, val contact: String = "")

/** Asks the backend whether a newer version than versionName exists for the channel. */
data class QSMSupUpdateRequest(val versionName: String, val channel: String)

/** status 1: an update to latestVersion exists; 0: up to date. */
data class QSMSupUpdateBean(val status: Int, val latestVersion: String?)

/** A card type offered by the camera for ID scans; isSelect marks the chosen one. */
data class QSMCardTypeBean(val name: String, var isSelect: Boolean)
