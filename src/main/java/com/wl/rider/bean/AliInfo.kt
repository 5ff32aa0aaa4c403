/*
 * Immutable record of a profile's location, gender code, names, image and openId.
 */
package com.wl.rider.bean

data class AliInfo(val city: String,
              val gender: Int,
              val headImg: String,
              val nickName: String,
              val openId: String,
              val province: String)
