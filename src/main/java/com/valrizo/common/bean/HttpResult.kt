package com.valrizo.common.bean

/**
 * The server's answer wrapper: code 200 means success, any other code carries its message.
 */
class HttpResult<T>(val code: Int, val message: String?, val data: T?)
