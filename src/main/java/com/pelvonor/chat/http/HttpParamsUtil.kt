/*
 * Encrypts request parameters and decrypts response bodies through AesEncryptionUtil with the
 * fixed PWD and IV. Query strings become a map, merge with extra post parameters, and are
 * serialized to JSON before encryption. A response is decrypted only through its code field.
 */
package com.pelvonor.chat.http

import com.alibaba.fastjson.JSON
import com.pelvonor.common.log.Log

/**
 * 用于接口请求 参数的加密及返回数据的解密
 */
object HttpParamsUtil {

    private const val PWD = "YOUR_AES_KEY"
    private const val IV = "YOUR_AES_IV"

    private const val TAG: String = "HttpParamsUtil"


    /**
     * Returns resp unchanged when code is missing or empty. Otherwise it returns only the
     * decrypted code value, and the other fields are dropped.
     */
    fun decodeResponse(resp: String): String {
        val json = JSON.parseObject(resp)
        val value = json.getString("code")
        if (value == null || value.isEmpty()) {
            return resp
        }
        return AesEncryptionUtil.decrypt(value, PWD, IV)
    }


    private fun queryToMap(query: String?): MutableMap<String, String> {
        val result: MutableMap<String, String> = mutableMapOf()
        query?.let {
            if (it.isNotEmpty()) {
                val split = it.split("&")
                for (param in split) {
                    // Splits at the first = only, so a=b=c maps a to b=c and a bare key maps to
                    // "". Later duplicate keys overwrite earlier ones.
                    val entry: List<String> = param.split("=", limit = 2)
                    result[entry[0]] = entry.getOrElse(1) { "" }
                }
                return result
            }
        }
        return result
    }

    /**
     * @param query 请求的查询字符串
     * @param postParams 附加的请求参数
     */
    fun getRequestEncryptParams(query: String?, postParams: Map<String, String>?): String {
        val postMap = queryToMap(query)
        if (postParams != null) {
            // postParams are added after the query entries, so they win on key clashes.
            postMap.putAll(postParams)
        }
        if (postMap.isEmpty()) {
            return ""
        }
        Log.i(TAG, "参数 --> ${JSON.toJSON(postMap)}")
        val encrypt = AesEncryptionUtil.encrypt(JSON.toJSON(postMap).toString(), PWD, IV)
        Log.i(TAG, "加密之后 --> ${encrypt}")
        return encrypt
    }


    private fun coverQueryToJson(query: String): String {
        return "{\"" + query.replace("=", "\":\"").replace("&","\",\"") + "\"}"
    }

    /**
     * Returns the _mtime query value, or null when it is absent or the query is null.
     */
    fun getRequestTimeParams(query:String?): String? {
        val map = queryToMap(query)
        return map["_mtime"]
    }

}
