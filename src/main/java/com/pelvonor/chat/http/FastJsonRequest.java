/*
 * Sends a GET and turns the reply body into an instance of clazz. Parsing runs on Volley's network
 * thread and stores the headers, and deliverResponse then passes them with the object to the
 * listener on the delivery thread.
 */
package com.pelvonor.chat.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A GET whose JSON reply is parsed with fastjson into T and handed over with its headers.
 */
public class FastJsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final HttpListenerWithHeaders<T> listener;
    /**
     * Volatile because it is written on the network thread and read at delivery.
     */
    private volatile Map<String, String> headers;

    public FastJsonRequest(String url, Class<T> clazz, HttpListenerWithHeaders<T> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type and falls back to UTF-8 when the header names
            // none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            headers = response.headers;
            return Response.success(JSON.parseObject(body, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response, headers);
    }
}
