/*
 * Wraps remote service calls into QSMResultData values. Every method builds a fresh
 * QSMRetrofitClient(1) and reads its service, so the class holds no state and its methods need no
 * call order. The feedback and update-status calls check for code 200 and turn any other code into
 * Error holding an IOException. The translation call checks for code 0 and non-empty data, and it
 * reports failures as ErrorMessage. The remaining token-plus-map calls wrap whatever body comes
 * back in Success without inspecting it.
 */
package com.gm.scan.wholes.repository.datasource

import com.gm.scan.wholes.apiFast.QSMRetrofitClient
import com.gm.scan.wholes.bean.BusinessLicenseResponse
import com.gm.scan.wholes.bean.CarQualityResponse
import com.gm.scan.wholes.bean.LocationIdentyResponse
import com.gm.scan.wholes.bean.QSMStretchRestoreResponse
import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.bean.QSMSupUpdateBean
import com.gm.scan.wholes.bean.QSMSupUpdateRequest
import com.gm.scan.wholes.bean.GeneralBasicResponse
import com.gm.scan.wholes.bean.RedWineResponse
import com.gm.scan.wholes.bean.SealIdentyResponse
import com.gm.scan.wholes.bean.TranslationResponse
import com.gm.scan.wholes.bean.base.QSMResultData
import com.gm.scan.wholes.util.FastObjectUtils
import com.gm.scan.wholes.util.safeApiCall
import java.io.IOException
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody

class QSMRemoteDataSource {

    /**
     * Public entry for feedback: the network work happens in requestFeedback, which runs as the
     * block passed to safeApiCall.
     */
    suspend fun feedback(bean: QSMSupFeedbackBean) = safeApiCall {

        requestFeedback(bean)
    }

    /**
     * Follows the same pattern as feedback and delegates to updateStatu through safeApiCall.
     */
    suspend fun getUpdateStatu(request: QSMSupUpdateRequest) = safeApiCall {

        updateStatu(request)
    }

    /**
     * This method is also public, so a caller can reach it directly without the safeApiCall
     * wrapper.
     */
    suspend fun updateStatu(request: QSMSupUpdateRequest): QSMResultData<QSMSupUpdateBean> {
        val response = QSMRetrofitClient(1).service.getUpdate(request)
        // Any code other than 200 becomes Error, with the server's message folded into the
        // IOException text.
        return if (response.code == 200) {
            //业务处理成功
            QSMResultData.Success(response.data)
        } else {
                QSMResultData.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun requestFeedback(bean: QSMSupFeedbackBean): QSMResultData<String> {

        val response = QSMRetrofitClient(1).service.getFeedResult(bean)
        return if (response.code == 200) {
            //业务处理成功
            QSMResultData.Success(response.data)
        } else {
            QSMResultData.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    suspend fun getTranslation(
        token: String,
        params: HashMap<String, RequestBody>,
        type: MultipartBody.Part
    ): QSMResultData<TranslationResponse> {
        val response = QSMRetrofitClient(1).service.getTranslation(token, params, type)
        // This endpoint signals success with code 0, not 200. For example, code 200 here falls to
        // the else branch and yields ErrorMessage carrying response.message.
        return if (response.code == 0) {
            //业务处理成功
            if (!FastObjectUtils.isEmpty(response.data)) {
                QSMResultData.Success(response.data)
            } else {
                QSMResultData.ErrorMessage("failed to translation")
            }
        } else {
            QSMResultData.ErrorMessage(response.message)
        }
    }

    suspend fun businessLicense(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<BusinessLicenseResponse> {
        val response =
            QSMRetrofitClient(1).service.businessLicense(accessToken, param)
        // The body is returned as Success without any status check, so the caller must interpret
        // whatever fields it carries. The other map-based calls below follow the same pattern.
        return QSMResultData.Success(response)

    }

    suspend fun carQuality(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<CarQualityResponse> {
        val response =
            QSMRetrofitClient(1).service.carQuality(accessToken, param)
        return QSMResultData.Success(response)

    }

    suspend fun redWine(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<RedWineResponse> {
        val response =
            QSMRetrofitClient(1).service.redWine(accessToken, param)
        return QSMResultData.Success(response)

    }

    suspend fun stretchRestore(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<QSMStretchRestoreResponse> {
        val response =
            QSMRetrofitClient(1).service.stretchRestore(accessToken, param)
        return QSMResultData.Success(response)

    }

    suspend fun locationIdenty(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<LocationIdentyResponse> {
        val response =
            QSMRetrofitClient(1).service.locationIdenty(accessToken, param)
        return QSMResultData.Success(response)

    }

    suspend fun sealIdenty(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<SealIdentyResponse> {
        val response =
            QSMRetrofitClient(1).service.sealIdenty(accessToken, param)
        return QSMResultData.Success(response)

    }

    suspend fun generalBasic(
        accessToken: String,
        param: HashMap<String, String>
    ): QSMResultData<GeneralBasicResponse> {
        val response =
            QSMRetrofitClient(1).service.generalBasic(accessToken, param)
        // This is the same unchecked wrap as the calls above, so the caller must inspect the
        // GeneralBasicResponse itself.
        return QSMResultData.Success(response)
    }
}
