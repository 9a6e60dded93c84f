/*
 * Passes feedback on to a QSMRemoteDataSource of its own; no dispatcher switch is made here.
 */
package com.gm.scan.wholes.repository

import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.repository.datasource.QSMRemoteDataSource

class QSMFeedbackRepository {
    private val remoteDataSource = QSMRemoteDataSource()

    suspend fun feedback(bean: QSMSupFeedbackBean) = remoteDataSource.feedback(bean)
}
