/*
 * Round-trips request parameters through the HTTP helper's encryption and back through its
 * response decoder. It also checks the decoder's pass-through and the empty-input case.
 */
package com.pelvonor.chat.http;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpParamsUtilTest {
    @Test
    public void encryptedParamsDecodeBackAndPlainRepliesPassThrough() {
        String sealed = HttpParamsUtil.INSTANCE.getRequestEncryptParams("uid=7&page=2", Collections.singletonMap("nickname", "小明"));
        // Wrapping the sealed string in a code field shapes it like an encrypted reply.
        // decodeResponse turns it back into JSON holding both the query pairs and the map entry.
        JSONObject back = JSON.parseObject(HttpParamsUtil.INSTANCE.decodeResponse("{\"code\":\"" + sealed + "\"}"));
        assertEquals("7", back.getString("uid"));
        assertEquals("2", back.getString("page"));
        assertEquals("小明", back.getString("nickname"));
        // A reply without a code field comes back unchanged. An empty query with a null map seals
        // to an empty string.
        assertEquals("{\"status\":\"ok\"}", HttpParamsUtil.INSTANCE.decodeResponse("{\"status\":\"ok\"}"));
        assertEquals("", HttpParamsUtil.INSTANCE.getRequestEncryptParams("", null));
    }
}
