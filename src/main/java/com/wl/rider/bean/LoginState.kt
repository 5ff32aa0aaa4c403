/*
 * Defaults leave both error Ints null and isDataValid false, so LoginState() reports invalid data.
 */
package com.wl.rider.bean

data class LoginState(val usernameError: Int? = null, val passwordError: Int? = null, val isDataValid: Boolean = false)
