/*
 * Declares the suspend HTTP calls that Retrofit turns into requests against whichever base URL a
 * QSMRetrofitClient was built with, so one interface serves both the app backend and the
 * recognition services. Backend calls send JSON bodies through the Gson converter and come back
 * wrapped in QSMBaseResponse. Recognition calls put the token in the query string, send an
 * url-encoded form, and return the service's own reply type without a wrapper. Translation alone
 * is multipart and comes back wrapped. Paths are relative, so Retrofit requires the base URL to
 * end with a slash.
 */
package com.gm.scan.wholes.apiFast

import com.gm.scan.wholes.bean.BusinessLicenseResponse
import com.gm.scan.wholes.bean.CarQualityResponse
import com.gm.scan.wholes.bean.LocationIdentyResponse
import com.gm.scan.wholes.bean.QSMAgreementBean
import com.gm.scan.wholes.bean.QSMStretchRestoreResponse
import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.bean.QSMSupUpdateBean
import com.gm.scan.wholes.bean.QSMSupUpdateRequest
import com.gm.scan.wholes.bean.GeneralBasicResponse
import com.gm.scan.wholes.bean.RedWineResponse
import com.gm.scan.wholes.bean.SealIdentyResponse
import com.gm.scan.wholes.bean.TranslationResponse
import com.gm.scan.wholes.bean.base.QSMBaseResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/** The backend calls, then the AI calls, which take the OCR token as access_token. */
interface QSMApiService {

    /**
     * Each entry's protocolType tells which agreement its protocolUrl points to.
     */
    @GET("api/agreement/list")
    suspend fun getAgreementConfig(): QSMBaseResponse<List<QSMAgreementBean>>

    /**
     * The request is serialised to JSON; the returned bean's status tells whether an update
     * exists.
     */
    @POST("api/update")
    suspend fun getUpdate(@Body request: QSMSupUpdateRequest): QSMBaseResponse<QSMSupUpdateBean>

    @POST("api/feedback")
    suspend fun getFeedResult(@Body bean: QSMSupFeedbackBean): QSMBaseResponse<String>

    /**
     * Each params entry becomes a named part, and image is the file part; the token still travels
     * in the query string.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap params: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): QSMBaseResponse<TranslationResponse>

    /**
     * Every map entry becomes one form field; Retrofit throws if a key or value is null.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): BusinessLicenseResponse

    /**
     * Same form convention as businessLicense, with the reply as CarQualityResponse.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/vehicle_quality")
    suspend fun carQuality(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): CarQualityResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): RedWineResponse

    /**
     * The reply carries the restored picture, not recognised text.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): QSMStretchRestoreResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/event_detect")
    suspend fun locationIdenty(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): SealIdentyResponse

    /**
     * Returns the recognised lines in page order.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(@Query("access_token") token: String, @FieldMap param: HashMap<String, String>): GeneralBasicResponse
}
