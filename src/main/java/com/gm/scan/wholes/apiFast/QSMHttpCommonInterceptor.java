/*
 * Adds the stored header map to each outgoing request through QSMRequestHeaderHelper, forwards it,
 * then reads the whole response body into text and returns a copy of the response carrying that
 * text. A failed JSON parse of the text only prints a stack trace.
 */
package com.gm.scan.wholes.apiFast;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QSMHttpCommonInterceptor implements Interceptor
{
    public static String TAG = "okhttp";

    public Map<String,Object> headMap=null;
    public QSMHttpCommonInterceptor(Map<String,Object> head)
    {
        headMap=head;

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = QSMRequestHeaderHelper.getCommonHeaders(request,headMap).build();
        Response response = chain.proceed(request);
        String bodyText = "";
        if(response != null){
            ResponseBody responseBody = response.body();
            if(responseBody != null){
                bodyText = responseBody.string();
                try {
                    new JSONObject(bodyText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // string() uses up the original body stream, so the copy gets a new body made from the
        // saved text, with no media type; with no body the text stays empty.
        Response.Builder responseBuilder = response.newBuilder();
        responseBuilder.body(ResponseBody.create(null, bodyText));
        return responseBuilder.build();


    }

}
