package com.wl.rider.bean

/**
 * The Alipay SDK's auth result map: "resultStatus" and "result", where "result" holds
 * key=value pairs joined by '&' (result_code, auth_code, alipay_open_id, ...). With
 * removeBrackets the values lose the quotes around them.
 */
class AuthResult(rawResult: Map<String, String?>, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult["resultStatus"]
    val resultCode: String
    val authCode: String
    val alipayOpenId: String

    init {
        val values = (rawResult["result"] ?: "").split("&").filter { it.contains("=") }.associate {
            val value = it.substringAfter("=")
            it.substringBefore("=") to if (removeBrackets) value.trim('"', '{', '}') else value
        }
        resultCode = values["result_code"] ?: ""
        authCode = values["auth_code"] ?: ""
        alipayOpenId = values["alipay_open_id"] ?: ""
    }
}
