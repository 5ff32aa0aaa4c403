/*
 * Registration form state: each error field is nullable, and isDataValid defaults to false.
 */
package com.wl.rider.bean

data class RegisterState(
    val phoneError: Int? = null,
    val codeError: Int? = null,
    val passwordError2: Int? = null,
    val isDataValid: Boolean = false
)
