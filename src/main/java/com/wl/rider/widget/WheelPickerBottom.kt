/*
 * Bottom popup with an area wheel that resolves the chosen place into an administrative code.
 * Confirming geocodes the selected city and area into coordinates. On success, the listener
 * reverse-geocodes those coordinates, then reports "province city area adcode" to onSelectListener
 * with position 0. The popup dismisses right after sending the first request, so both callbacks
 * arrive after it closes and read the wheel values from the dismissed view. Any failure shows a
 * toast and reports nothing.
 */
package com.wl.rider.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.aigestudio.wheelpicker.widgets.WheelAreaPicker
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.orhanobut.logger.Logger
import com.wl.rider.R

class WheelPickerBottom(context: Context) : BottomPopupView(context), View.OnClickListener {
    /**
     * Created in onCreate and destroyed after a successful reverse-geocode result. Using it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var geoCoder: GeoCoder
    var onSelectListener: OnSelectListener? = null

    override fun getImplLayoutId() = R.layout.popup_bottom_wheel_picker

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        //创建GeoCoder实例对象
        geoCoder = GeoCoder.newInstance()
        //调用方法设置监听
        geoCoder.setOnGetGeoCodeResultListener(listener)
    }

    /**
     * Returns this so it can be chained inside XPopup.Builder.asCustom.
     */
    fun setListener(onSelectListener: OnSelectListener? = null): WheelPickerBottom {
        this.onSelectListener = onSelectListener
        return this
    }


    override fun onClick(v: View) {
        when (v.id) {
            com.valrizo.common.R.id.tv_cancel -> {
                dismiss()
            }
            com.valrizo.common.R.id.tv_confirm -> {
                //发起检索，调用geocode()方法发起请求
                geoCoder.geocode(
                    GeoCodeOption()
                        .city(findViewById<WheelAreaPicker>(R.id.wheelView).city)
                        .address(findViewById<WheelAreaPicker>(R.id.wheelView).area)
                )
                // Dismisses without waiting for the geocode result, which arrives later through
                // listener.
                dismiss()
            }


        }
    }

    /**---------------------百度地图start---------------------*/

    //实现OnGetGeoCoderResultListener监听，实现回调方法
    var listener: OnGetGeoCoderResultListener = object : OnGetGeoCoderResultListener {
        //        地理编码在result参数中将表示为一个GeoCodeResult对象。
        override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
            //地点检索返回异常，请您重试
            if (geoCodeResult == null || geoCodeResult.location == null) {
                // Covers both a missing result and a result without coordinates, before the error
                // code is checked.
                Toast.makeText(context, "地址检索出现异常,请您重试", Toast.LENGTH_SHORT).show()
                return
            }

            if (geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                //地点检索返回异常，请您重试
                Toast.makeText(context, "地址检索出现异常,请您重试", Toast.LENGTH_SHORT).show()
            } else {//获取地理编码结果
                // Only these coordinates pass to the reverse request. The forward result's other
                // fields are not used.
                val latitude = geoCodeResult.location.latitude
                val longitude = geoCodeResult.location.longitude

                //通过getLocation()方法获取经纬度坐标
                val ptCenter = LatLng(latitude, longitude)

                //调用geoCoder的reverseGeoCode()方法发起反地理编码请求
                //设置反地理编码位置坐标
                geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(ptCenter).newVersion(1))
            }
        }

        //        方法可以在result参数中获取反地理编码结果的具体地址描述，包含地址信息及地址语义化结果。
        override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
            //地点检索返回异常，请您重试
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                //地点检索返回异常，请您重试
                Toast.makeText(context, "地址检索出现异常,请您重试", Toast.LENGTH_SHORT).show()
                // Returns without notifying onSelectListener or destroying the geocoder.
                return
            }
            val address = reverseGeoCodeResult.address
            val adCode = reverseGeoCodeResult.adcode
            // Logs the administrative code that is appended to the reported text below.
            Logger.d(adCode)
            // The position is always 0. The text is rebuilt from the wheel's current province,
            // city and area plus the adcode, rather than from the returned address. For example,
            // it yields "province city area 110105".
            onSelectListener?.onSelect(
                0,
                findViewById<WheelAreaPicker>(R.id.wheelView).province + " " +
                        findViewById<WheelAreaPicker>(R.id.wheelView).city + " " +
                        findViewById<WheelAreaPicker>(R.id.wheelView).area + " " + adCode
            )



            //释放检索实例
            geoCoder.destroy()
        }
    }
}
