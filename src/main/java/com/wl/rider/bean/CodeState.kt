package com.wl.rider.bean

/**
 * With both defaults, CodeState() is valid and has a null countdownText.
 */
data class CodeState(val countdownText:String?=null,val isValid:Boolean=true)
