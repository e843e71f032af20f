package com.pelvonor.chat.http;

import java.util.Map;

/** Gets a parsed reply together with its response headers. */
public interface HttpListenerWithHeaders<T> {
    void onResponse(T response, Map<String, String> headers);
}
