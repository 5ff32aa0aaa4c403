package com.wl.rider.bean

/**
 * With both defaults, CodeState() is valid and has a null s.
 */
data class CodeState(val s:String?=null,val isValid:Boolean=true)
