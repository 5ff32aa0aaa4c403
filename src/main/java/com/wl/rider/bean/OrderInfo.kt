/*
 * Holds one order's data as nested Kotlin data classes with read-only properties: the main order
 * record, lists of complaint records and recovery items, and a weight-based price rule. The
 * data-class form gives value equality, copy and component functions, and no behaviour beyond
 * that.
 */
package com.wl.rider.bean

/**
 * Every constructor parameter is required and non-nullable with no defaults. All times are kept as
 * raw Strings, prices and weights as Float, and coordinates as Double.
 */
data class OrderInfo(
    val accountHeadImage: String,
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
    val arriveTime: String,
    val calculateTime: String,
    val cancleTime: String,
    val commentTime: String,
    val complainRecordList: List<ComplainRecord>,
    val complainTime: String,
    val continueWeighPrice: Float,
    val createTime: String,
    val firstWeighPrice: Float,
    val freeCouponId: String,
    val freeCouponPrice: Float,
    val id: String,
    val imageList: List<String>,
    val invoiceRecordId: String,
    val oldTotalPrice: Float,
    val payThirdNumber: String,
    val payTime: String,
    val payType: Int,
    val receiptTime: String,
    val recoveryInfoList: List<RecoveryInfo>,
    val recoveryTime: String,
    val riderCancelTime: String,
    val riderHeadImage: String,
    val riderId: String,
    val riderName: String,
    val riderPhoneNumber: String,
    val totalGivePoint: Int,
    val totalPrice: Float,
    val totalWeigh: Float,
    val tradeNumber: String,
    val tradeStateInt: Int,
    val tradeStateName: String,
    val updateTime: String,
    val weighPriceRuleDto: WeighPriceRuleDto
) {
    /**
     * The images are held in one String here, while the order keeps its images as a List.
     */
    data class ComplainRecord(
        val complainContent: String,
        val complainImages: String,
        val complainTitle: String,
        val complainType: Int,
        val createTime: String,
        val deleteTime: String,
        val id: String,
        val isFinish: Boolean,
        val productId: String,
        val riderId: String,
        val tradeId: String,
        val tradeType: Int
    )

    /**
     * totalPoint is stored as given, and nothing here derives it from recoveryCount and
     * recoveryPoint.
     */
    data class RecoveryInfo(
        val id: String,
        val recoveryCount: Int,
        val recoveryName: String,
        val recoveryPoint: Int,
        val recoveryUnit: String,
        val totalPoint: Int,
        val tradeMainId: String
    )

    /**
     * These rule values are only stored, and nothing here ties them to the order's own
     * firstWeighPrice or continueWeighPrice.
     */
    data class WeighPriceRuleDto(
        val continueWeight: Float,
        val continueWeightPrice: Float,
        val firstWeight: Float,
        val firstWeightPrice: Float
    )
}
