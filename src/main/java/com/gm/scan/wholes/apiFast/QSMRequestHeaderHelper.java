/*
 * Copies a request into a builder and appends every entry of the header map with addHeader, so a
 * name already on the request is sent twice rather than replaced; method and body are carried over
 * unchanged.
 */
package com.gm.scan.wholes.apiFast;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Request;

public class QSMRequestHeaderHelper
{
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Request.Builder getCommonHeaders(Request request,Map<String,Object> headMap)
    {
        if(request==null)
            return null;

        Request.Builder builder = request.newBuilder();

        if(headMap!=null&&headMap.size()>0)
        {
            Set<String> keys=headMap.keySet();
            for (String key : keys)
            {
                // A null map value makes requireNonNull throw.
                builder.addHeader(key, Objects.requireNonNull(headMap.get(key)).toString());
            }
        }

        builder.method(request.method(), request.body());
        return builder;
    }
}
