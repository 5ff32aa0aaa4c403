/*
 * Holds a settlement's id, images, PreSettlement recovery entries and its money, point and weight
 * totals.
 */
package com.wl.rider.bean

data class Settlement(val id:String,
                      val imageList:List<String>,
                      val recoveryInfoList: List<PreSettlement.RecoveryInfo>,
                      val totalMoney:Float,
                      val totalPoint:Int,
                      val totalWeight:Float)
