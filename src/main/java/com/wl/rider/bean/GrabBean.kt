/*
 * Immutable record of one grab entry's account, address and trade fields; data-class equality,
 * hashCode and copy() cover all seventeen properties.
 */
package com.wl.rider.bean

/**
 * Coordinates are Doubles and distance is an Int, while createTime is a String, so comparing two
 * createTime values compares text.
 */
data class GrabBean(val accountHeadImage: String,
                    val accountId: String,
                    val accountNickname: String,
                    val addrCityName: String,
                    val addrContactName: String,
                    val addrDetailArea: String,
                    val addrDistCode: String,
                    val addrDistName: String,
                    val addrLatitude: Double,
                    val addrLongitude: Double,
                    val addrPhoneNumber: String,
                    val addrProvName: String,
                    val addressId: String,
                    val createTime: String,
                    val distance: Int,
                    val id: String,
                    val tradeNumber: String)
