/*
 * WeChat user data that travels between activities as a Parcelable intent extra.
 */
package com.wl.rider.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The WeChat user behind an auth code, handed on to the binding screen as an intent extra.
 */
data class WxInfo(
    val unionId: String,
    val openId: String,
    val nickName: String,
    val headimgurl: String,
    val sex: Int
) : Parcelable {
    /**
     * The write order must match the read order in createFromParcel: four strings, then sex as an
     * int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unionId)
        parcel.writeString(openId)
        parcel.writeString(nickName)
        parcel.writeString(headimgurl)
        parcel.writeInt(sex)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WxInfo> {
        /**
         * A null string read back becomes empty, so the non-null fields always get a value.
         */
        override fun createFromParcel(parcel: Parcel) = WxInfo(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<WxInfo>(size)
    }
}
