/*
 * Builds, signs and sends one form POST per AI tool call, and turns the reply into a string for
 * the caller. loadHS looks up the Action and fills the form. buildRequest adds the date, the body
 * hash and the Authorization header, which sign and hmac compute. read accepts only a successful
 * reply whose code is 10000. Failures before sending reach the callback on the caller's own
 * thread.
 */
package com.gm.scan.wholes.ui.huoshan

import com.gm.scan.wholes.R
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.util.FastMmkvUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The AI photo tools' calls to the visual service (base URL: the huoshan_visual_url setting): one POST per
 * call, its Action chosen by the tool type, signed with the huoshan_ak/huoshan_sk keys (HMAC-SHA256 over
 * date, region and service). Runs on OkHttp's threads; finish gets the result picture as Base64, or for
 * type 19 the scores as JSON; error is called on any failure.
 */
class ZMHSUtils {

    fun loadHS(
        type: Int, image: String?, secondImage: String?, cartoonType: String?, targetAge: Int, hairType: String?,
        callBack: ZMHSCallBack
    ) {
        // A type outside 11–20 has no Action, so the call fails at once and no request is made.
        val action = ACTIONS[type]
        val request = try {
            if (action == null || image.isNullOrEmpty()) null else buildRequest(action, FormBody.Builder().run {
                add("image_base64", image)
                if (!secondImage.isNullOrEmpty()) add("template_base64", secondImage)
                if (!cartoonType.isNullOrEmpty()) add("type", cartoonType)
                // A negative targetAge, such as -1, leaves the target_age field out.
                if (targetAge >= 0) add("target_age", targetAge.toString())
                if (!hairType.isNullOrEmpty()) add("hair_type", hairType)
                build()
            })
        } catch (e: Exception) {
            null
        }
        // Early failures call error on this thread, before any network work starts.
        if (request == null) return callBack.error()
        CLIENT.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callBack.error()

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use { read(type, it) }
                } catch (e: Exception) {
                    null
                }
                // An empty string counts as failure, so a reply without an image reaches error,
                // not finish.
                if (result.isNullOrEmpty()) callBack.error() else callBack.finish(result)
            }
        })
    }

    private fun read(type: Int, response: Response): String? {
        if (!response.isSuccessful) return null
        val json = JSONObject(response.body!!.string())
        // A 2xx reply can still carry a failure code; only 10000 counts as success here.
        if (json.optInt("code") != 10000) return null
        val data = json.getJSONObject("data")
        // optString gives an empty string when data has no image, and loadHS treats that as an
        // error.
        return if (type == 19) data.toString() else data.optString("image")
    }

    private fun buildRequest(action: String, body: FormBody): Request {
        val url = QSMMyApplication.CONTEXT.getString(R.string.huoshan_visual_url).toHttpUrl().newBuilder()
            .addQueryParameter("Action", action).addQueryParameter("Version", VERSION).build()
        val credentials = ZMCredentials()
        credentials.accessKeyID = FastMmkvUtil.getString("huoshan_ak")
        credentials.secretAccessKey = FastMmkvUtil.getString("huoshan_sk")
        // The UTC timestamp has the 16-character yyyyMMddTHHmmssZ form; sign takes its first eight
        // characters as the day in the scope.
        credentials.date = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        credentials.region = REGION
        credentials.service = SERVICE
        // The hash covers the encoded form bytes that writeTo produces, and the request sends the
        // same body, so X-Content-Sha256 describes the bytes that are actually sent.
        val bodyHash = Buffer().also { body.writeTo(it) }.sha256().hex()
        return Request.Builder().url(url).post(body)
            .header("X-Date", credentials.date)
            .header("X-Content-Sha256", bodyHash)
            .header("Authorization", sign(credentials, url, bodyHash))
            .build()
    }

    /** Authorization: the scope's signing key (sk → date → region → service → "request") over the request. */
    private fun sign(c: ZMCredentials, url: HttpUrl, bodyHash: String): String {
        val shortDate = c.date.substring(0, 8)
        val scope = "$shortDate/${c.region}/${c.service}/request"
        // The canonical request holds, in order: the method, the path, the query in its sent order
        // (Action then Version), the three signed headers in lower case and sorted by name, a
        // blank line, their names and the body hash. Each header value here must equal the one
        // buildRequest sets.
        val canonical = "POST\n${url.encodedPath}\n${url.encodedQuery}\nhost:${url.host}\nx-content-sha256:$bodyHash\n" +
            "x-date:${c.date}\n\n$SIGNED_HEADERS\n$bodyHash"
        // The string to sign names the algorithm, repeats the timestamp and scope, and ends with
        // the hex SHA-256 of the canonical request.
        val toSign = "HMAC-SHA256\n${c.date}\n$scope\n${canonical.encodeUtf8().sha256().hex()}"
        var key = c.secretAccessKey.toByteArray()
        for (part in listOf(shortDate, c.region, c.service, "request")) key = hmac(key, part)
        return "HMAC-SHA256 Credential=${c.accessKeyID}/$scope, SignedHeaders=$SIGNED_HEADERS, " +
            "Signature=${hmac(key, toSign).toByteString().hex()}"
    }

    private fun hmac(key: ByteArray, text: String): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(text.toByteArray())
        }

    private companion object {
        const val VERSION = "2020-08-26"
        const val REGION = "cn-north-1"
        const val SERVICE = "cv"
        const val SIGNED_HEADERS = "host;x-content-sha256;x-date"

        /** The service's Action for each tool type (DGJFunctionalDisplayActivity's 11–20). */
        val ACTIONS = mapOf(
            11 to "JPCartoon", 12 to "ConvertPhoto", 13 to "FacePretty", 14 to "AllAgeGeneration",
            15 to "PhotoAnimation", 16 to "HumanSegment", 17 to "FaceSwap", 18 to "HairStyle",
            19 to "ImageScore", 20 to "StretchRecovery"
        )

        /**
         * One client is shared by all instances, so every call reuses one connection pool.
         */
        val CLIENT = OkHttpClient()
    }
}
