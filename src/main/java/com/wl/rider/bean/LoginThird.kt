/*
 * Immutable value holders: LoginThird pairs a nested AccountInfo record with a boolean flag and a
 * token string, and AccountInfo carries profile, identity, payment, service-area and trade-total
 * fields.
 */
package com.wl.rider.bean

/**
 * As a data class, equals, hashCode, toString and copy come from all three properties, and none of
 * them is nullable.
 */
data class LoginThird(
    val accountInfo: AccountInfo,
    val isNeedRegist: Boolean,
    val token: String
) {
    /**
     * Referenced as LoginThird.AccountInfo; its own token field is separate from the outer token,
     * and nothing here keeps the two equal.
     */
    data class AccountInfo(
        val aliUserId: String,
        val balanceMoney: Float,
        val commentAvg: Int,
        val createTime: String,
        val firstTradeTime: String,
        val gender: String,
        val hadPassword: Boolean,
        val headImage: String,
        val idCardImg1: String,
        val idCardImg2: String,
        val idCardNumber: String,
        val isAutoReceipt: Boolean,
        val lastTradeTime: String,
        val nickName: String,
        val outAlipayName: String,
        val outAlipayNumber: String,
        val phoneNumber: String,
        val realName: String,
        val riderState: Int,
        val serviceAreaCity: String,
        val serviceAreaCodes: String,
        val serviceAreaDist: String,
        val serviceAreaProv: String,
        val token: String,
        val tradeMonthMoney: Float,
        val tradeTotalCount: Int,
        val tradeTotalMoney: Float,
        val wxOpenId: String,
        val wxUnionId: String
    )
}
