package com.wl.rider.bean

/**
 * All fields are immutable and typed non-null. The generated toString covers every field, so
 * logging an instance prints token and idCardNumber. Equality compares every field, so instances
 * differing only in token are unequal.
 */
data class UserInfo(
    val aliUserId:String,//用户 支付宝唯一ID
    val balanceMoney:Float,//余额
    val commentAvg:Int,//平均评价
    val createTime:String,//注册时间
    val firstTradeTime:String,//首次接单时间
    val gender:String,//性别
    val hadPassword:Boolean,//是否设置提现密码
    val headImage:String,//头像
    val idCardImg1:String,//身份证照片
    val idCardImg2:String,//反面身份证照片
    val idCardNumber:String,//身份证号
    val isAutoReceipt:Boolean,//是否开启自动接单（是or否）
    val lastTradeTime:String,//最后接单时间
    val nickName:String,//微信昵称
    val outAlipayName:String,//输出支付宝名称
    val outAlipayNumber:String,//输出支付宝账号
    val phoneNumber:String,//当时账号手机号
    val realName:String,//骑手真是姓名
    val riderState:Int,//骑手状态
    val serviceAreaCity:String,//服务区域(市)
    val serviceAreaCodes:String,//服务区域(区/县)编号
    val serviceAreaDist:String,//服务区域(区/县)
    val serviceAreaProv:String,//服务区域(省)
    val token:String,//登录秘钥
    val tradeMonthMoney:Float,//本月接单金额
    val tradeTotalCount:Int,//总接单次数
    val tradeTotalMoney:Float,//总接单金额
    val wxOpenId:String,//微信openId
    val wxUnionId:String,//微信UnionId
    )
