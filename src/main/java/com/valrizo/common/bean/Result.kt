package com.valrizo.common.bean

/**
 * What a request hands to the screens. Not sealed: the screens match only the cases they handle.
 */
abstract class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()
    class Failure(val code: Int, val msg: String) : Result<Nothing>()
    object Error : Result<Nothing>()
}
