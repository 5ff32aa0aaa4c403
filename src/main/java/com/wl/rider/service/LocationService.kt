/*
 * Runs a background service that reports the device's position to the server on a repeating
 * schedule. Each start command stops any existing Baidu LocationClient, builds a new one with a
 * MyLocationListener, configures it and starts it. Every fix the listener receives is passed to
 * postLocationInfo. That method sends the latitude and longitude as JSON to the rider-location
 * endpoint over OkHttp, using the token cached in ACache. The only state shared across these calls
 * is locationClient, which stays null until the first start command and is stopped in onDestroy.
 */
package com.wl.rider.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.valrizo.common.app.App
import com.valrizo.common.app.Constant
import com.valrizo.common.cache.ACache
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.util.Utils
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.io.IOException
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LocationService :Service() {
    /**
     * Holds the one active client. It is replaced on every start command, and the safe calls cover
     * onDestroy running before any start command.
     */
    private var locationClient: LocationClient? = null

    /**
     * Returning null means the service cannot be bound, so it runs only through startService.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every start command rebuilds the client, so sending the intent again restarts tracking with
     * fresh options instead of adding a second client.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initLocationOption()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stop()
    }

    private fun initLocationOption() {
        // A second start replaces the running client rather than adding one.
        locationClient?.stop()
        locationClient = LocationClient(applicationContext)
        //声明LocationClientOption对象
        val locationOption = LocationClientOption()
        // Being an inner class, the listener can call postLocationInfo on this service instance.
        val myLocationListener = MyLocationListener()
        //注册监听
        locationClient?.registerLocationListener(myLocationListener)
        //设置高精度定位模式
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //设置返回的坐标类型
        locationOption.setCoorType("bd09ll")
        //设置发起定位请求的间隔时间为60000ms
        locationOption.setScanSpan(60000)
        //设置是否需要返回地址信息
        locationOption.setIsNeedAddress(true)
        //设置是否需要返回位置语义化信息
        locationOption.setIsNeedLocationDescribe(true)
        //设置是否需要返回设备方向
        locationOption.setNeedDeviceDirect(true)
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setLocationNotify(false)
        //设置定位SDK是否需要Kill Service
        locationOption.setIgnoreKillProcess(false)
        //设置是否需要返回位置描述
        locationOption.setIsNeedLocationDescribe(true)
        //设置是否需要返回位置POI信息
        locationOption.setIsNeedLocationPoiList(true)
        //设置是否忽略缓存异常
        locationOption.SetIgnoreCacheException(false)
        //设置是否需要打开位置GPS
        locationOption.setOpenGps(true)
        //设置是否需要返回海拔高度信息
        locationOption.setIsNeedAltitude(true)
        //设置百度SDK定位参数
        locationClient?.setLocOption(locationOption)
        //开启定位
        locationClient?.start()
    }

    /**
     * Serializes a two-key map, e.g. {"longitude":116.4,"latitude":39.9}. If no token is cached,
     * it returns before building anything, so fixes that arrive without a token are dropped.
     */
    private fun postLocationInfo(latitude: Double, longitude: Double) {
        val token = ACache.get(App.get().cacheDir).getAsString("token") ?: return
        val map = HashMap<String, Any>()
        map["longitude"] = longitude
        map["latitude"] = latitude
        Logger.d("开始上传骑手位置")
        //封装参数
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(map)
        )
        // The timestamp header is computed at the moment of each upload, so every request carries
        // its own time.
        val requestBuilder = Request.Builder()
            .url(Constant.HOST + "/api/RiderAccount/UpdateRiderLocation")
            .addHeader("token", token)
            .addHeader("accept", "text/plain")
            .addHeader("Content-Type", "application/json")
            .header("device", "android")
            .header("version", "0.0.1")
            .header("timestamp", Utils.getUTCTime())
            .post(body)
        // enqueue is asynchronous and both callbacks run on an OkHttp worker thread, so this
        // method returns before the upload finishes.
        val call = NetWorkManager.getHttpClient().newCall(requestBuilder.build())
        call.enqueue(object : Callback {
            // A failure is only logged; nothing is retried here.
            override fun onFailure(call: Call, e: IOException) {
                call.cancel()
                e.printStackTrace()
                Logger.d("位置上传出错")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // A missing or empty body skips the code check, so no success or failure message
                // is logged.
                val json = response.body()?.string()
                if (!TextUtils.isEmpty(json)) {
                    // A body that is not JSON counts as a failed upload.
                    val jsonObject = try { JSONObject(json) } catch (e: JSONException) { JSONObject() }
                    // optInt yields 0 when "code" is absent, so {"msg":"ok"} is logged as a
                    // failure and only a code of 200 counts as success.
                    val code = jsonObject.optInt("code")
                    if (200 == code) {
                        Logger.d("位置上传成功")
                    } else {
                        Logger.d("位置上传失败")
                    }
                }
                // The call is cancelled once the response has been handled unless it is already
                // cancelled.
                if (!call.isCanceled) call.cancel()
            }
        })
    }

    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // The coordinates are in the bd09ll type chosen in initLocationOption.
            val latitude = location.latitude
            val longitude = location.longitude
            postLocationInfo(latitude, longitude)
        }
    }
}
