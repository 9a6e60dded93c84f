package com.gm.scan.wholes.bean.base

/** The backend's reply wrapper: code (200, or 0 for translation, means success), message and data. */
data class QSMBaseResponse<T>(val code: Int, val message: String, val data: T)
