/*
 * Runs the rider's main map screen. It shows the device position on a Baidu map, starts periodic
 * location updates once GPS is on and permissions are granted, and reacts to MainViewModel
 * results. onCreate builds the view, then registers every LiveData observer. Only after that do
 * onStart and onResume trigger the fetches whose results those observers handle. The current-order
 * result decides whether the grab button or the order slider is shown. Sliding the slider reports
 * arrival and opens settlement. Location fixes fill currLatitude/currLongitude, which the route
 * start point, the grab intent and the locate button read.
 */
package com.wl.rider.ui.main

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.SPUtils
import com.valrizo.common.util.Utils
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.techain.ac.Callback
import com.baidu.techain.ac.TH
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.service.LocationService
import com.wl.rider.ui.center.UserCenterActivity
import com.wl.rider.ui.order.OrderSettlementActivity
import com.wl.rider.ui.order.grab.GrabActivity
import com.wl.rider.ui.verified.VerifiedActivity
import com.wl.rider.widget.ConfirmTipsView
import com.wl.rider.widget.SlideUnlockView
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Start and end of the biking route request; both are set from the current order and can be
     * moved by the marker drag listener in initOverlay.
     */
    private var startPt: LatLng? = null
    private var endPt: LatLng? = null
    private var mStartMarker: Marker? = null
    private var mEndMarker: Marker? = null
    /**
     * Stays 0.0 until the first location fix arrives, and onClick treats 0.0 as "no fix yet".
     */
    var currLatitude = 0.0                                       //纬度数据

    /**
     * Request code for the system location settings screen; onActivityResult only acts when this
     * code comes back.
     */
    val GPS_REQUEST_CODE = 12
    /**
     * Empty until the current-order observer gets an order with state 10 or 20; riderArrive and
     * the settlement intent both read it.
     */
    private var orderId = ""

    private lateinit var viewModel: MainViewModel

    var currLongitude = 0.0                                      //经度数据

    /************ 定位相关 ************/
    private lateinit var locationClient: LocationClient          //定位
    /**
     * Assigned in initLocationOption together with locationClient, so it is initialized exactly
     * when locationClient is.
     */
    private lateinit var listener: MyLocationListener            //监听
    /**
     * Built once in initView so the user-info observer can check isShow and avoid stacking a
     * second dialog on repeated fetches.
     */
    private lateinit var popupView: BasePopupView                      //弹窗
    /**
     * Cleared by the first location fix so that only that fix recentres the map and refetches the
     * order.
     */
    var isFirstLoc = true                                        //首次启动

    /************* 设置路径规划************/
    private lateinit var routeSearch: RoutePlanSearch

    /**********************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The factory builds the MainViewModel, and the provider keeps one instance per activity
        // across configuration changes.
        viewModel =
            ViewModelProviders.of(this, ViewModelFactory()).get(MainViewModel::class.java)
        // initView also calls initData, so all observers exist before onStart and onResume issue
        // their first requests.
        initView()
    }

    private fun initView() {
        iv_image.setOnClickListener(this)
        iv_location.setOnClickListener(this)
        tv_grab.setOnClickListener(this)
        //隐藏地图上放大缩小
        bmapView.showZoomControls(false)
        // Turning on the my-location layer is what lets setMyLocationData in MyLocationListener
        // draw the position.
        bmapView.map.isMyLocationEnabled = true
        //实例化路线规划
        routeSearch = RoutePlanSearch.newInstance()
        // With GPS off, no location client is created here; initLocationOption then runs only from
        // onActivityResult after the user turns GPS on.
        if (Utils.isOpenGPS(this)) {
            //初始化定位服务
            initLocationOption()
        } else {
            XPopup.Builder(this)
                .hasShadowBg(true)
                .asConfirm("\u5f53\u524d\u5e94\u7528\u9700\u8981\u6253\u5f00\u5b9a\u4f4d\u670d\u52a1", "\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u5b9a\u4f4d\u670d\u52a1\"\u6253\u5f00\u5b9a\u4f4d\u529f\u80fd\u3002",
                    "\u53d6\u6d88", "\u8bbe\u7f6e",
                    object : OnConfirmListener {
                        override fun onConfirm() {
                            val intent =
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // The settings screen returns to onActivityResult with
                            // GPS_REQUEST_CODE, where GPS is checked again.
                            startActivityForResult(intent, GPS_REQUEST_CODE)
                        }

                    }, object : OnCancelListener {
                        override fun onCancel() {
                            toast("\u4f60\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u4f4d\u7f6e\u6743\u9650")
                        }
                    }, false)
                .show()
        }

        // 实名认证弹窗
        popupView = XPopup
            .Builder(this)
            .asCustom(ConfirmTipsView(this).setContent("\u4f60\u8fd8\u6ca1\u6709\u5b9e\u540d\u8ba4\u8bc1")
                .setConfirmText("\u53bb\u8ba4\u8bc1")
                .setListener(object : OnConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(this@MainActivity, VerifiedActivity::class.java)
                        startActivity(intent)
                    }
                }))

        //滑动解锁切换页面
        stateView.setOnUnlockListener(object : SlideUnlockView.OnUnlockListener {
            override fun onUnlocked() {
                // Uses the orderId from the last current-order result; the outcome is handled by
                // the riderArrive observer in initData.
                viewModel.riderArrive(orderId)
            }
        })

        initData()
    }

    override fun onStart() {
        super.onStart()
        // Rules are refetched every time the activity becomes visible, and their observers
        // overwrite the cached JSON each time.
        viewModel.fetchResRule()
        viewModel.fetchSettlementRules()

        //设置推送激活
        if (Utils.isLogin()) {
            // Runs only for a logged-in user; the same call is repeated in onResume, so it fires
            // on both start and resume, and both callbacks only print their first argument.
            TH.tinvoke(
                100019,
                "setPushActive",
                object : Callback() {
                    override fun onEnd(vararg p0: Any?): Any? {
                        println("setPushActive onEnd:" + p0[0])
                        return null
                    }

                    override fun onError(vararg p0: Any?): Any? {
                        println("setPushActive onError:" + p0[0])
                        return null
                    }
                },
                Array<Class<*>>(1) { Boolean::class.java },
                true
            )
        }
    }

    private fun initData() {
        //个人信息
        viewModel.userInfo.observe(this, Observer {
            // Observers are bound to this activity's lifecycle, so results are delivered only
            // while it is active.
            when (it) {
                is Result.Success -> {
                    // A non-empty ID card number is taken as verified, and the profile and money
                    // fields are saved to SPUtils; otherwise the verification dialog is offered.
                    if (it.data.idCardNumber.isNotEmpty()) {
                        SPUtils.getInstance().put("realName", it.data.realName)
                        SPUtils.getInstance().put("cardNum", it.data.idCardNumber)
                        SPUtils.getInstance().put("card1", it.data.idCardImg1)
                        SPUtils.getInstance().put("card2", it.data.idCardImg2)
                        SPUtils.getInstance().put("tradeTotalMoney", it.data.tradeTotalMoney)
                        SPUtils.getInstance().put("balanceMoney", it.data.balanceMoney)
                        SPUtils.getInstance().put("tradeMonthMoney", it.data.tradeMonthMoney)
                    } else {
                        // userInfo is refetched on every onResume, so this check stops the dialog
                        // from being shown twice.
                        if (!popupView.isShow) {
                            popupView.show()
                        }
                    }
                }
                is Result.Failure -> toast(it.msg)
            }
        })
        //当前订单
        viewModel.currOrder.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // The order arrives as a JSON string; Gson can return null (for example on
                    // empty input), and a null or id-less order means no active order, which
                    // brings back the grab button.
                    val data = Gson().fromJson(it.data, OrderInfo::class.java)
                    if (data == null || TextUtils.isEmpty(data.id)) {
                        tv_grab.visibility = View.VISIBLE
                        stateView.visibility = View.GONE
                    } else {
                        //进入结算页面
                        if (data.tradeStateInt == 20) {
                            val intent = Intent(this, OrderSettlementActivity::class.java)
                            orderId = data.id
                            intent.putExtra("orderId", data.id)
                            startActivity(intent)
                        } else if (data.tradeStateInt == 10) {  //进入取货页面
                            tv_grab.visibility = View.GONE
                            stateView.visibility = View.VISIBLE
                            stateView.requestFocus()
                            orderId = data.id
                            //规划当前位置到订单地址的路线
                            startPt = LatLng(currLatitude, currLongitude)
                            endPt = LatLng(data.addrLatitude, data.addrLongitude)
                            initOverlay()
                            //显示订单状态
                            stateView.setOrderInfo(data)
                        }
                    }
                }
                is Result.Failure -> toast(it.msg)
            }
        })
        //取消订单
        viewModel.cancelOrder.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // A successful cancel puts the screen back into grab mode.
                    toast("\u53d6\u6d88\u6210\u529f")
                    tv_grab.visibility = View.VISIBLE
                    stateView.visibility = View.GONE

                }
                is Result.Failure -> toast(it.msg)
            }
        })
        //到达目的地，订单改为待结算
        viewModel.riderArrive.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // Uses the orderId field, which the current-order observer set when the slider
                    // was shown.
                    val intent = Intent(this, OrderSettlementActivity::class.java)
                    intent.putExtra("orderId", orderId)
                    startActivity(intent)
                }
                is Result.Failure -> {
                    toast(it.msg)
                    // On failure the message is shown and stateView.showBtn() is called.
                    stateView.showBtn()
                }
            }
        })
        //记录结算规则和收费标准
        viewModel.resRule.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // The rule is stored as JSON text under the key "ResRule" in ACache, replacing
                    // any earlier value.
                    ACache.get(this).put("ResRule", Gson().toJson(it.data))
                }
                is Result.Failure -> toast(it.msg)
            }
        })
        viewModel.settlementRules.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // Stored the same way under the key "SettlementRule".
                    ACache.get(this).put("SettlementRule", Gson().toJson(it.data))
                }
                is Result.Failure -> toast(it.msg)
            }
        })
        //更新推送RegistrationId
        viewModel.registrationId.observe(this, Observer {
            // Only a failure is shown to the user; success is just logged.
            when (it) {
                is Result.Success -> Logger.d("\u63a8\u9001id\u66f4\u65b0\u6210\u529f\uff01")
                is Result.Failure -> toast(it.msg)
            }
        })
    }


    /**
     * 展示路线
     */
    private fun initOverlay() {
        // 设置起终点信息
        val stNode = PlanNode.withLocation(startPt)
        val enNode = PlanNode.withLocation(endPt)
        // The search is asynchronous, and its result is delivered to the route-plan listener set
        // further down in this method.
        routeSearch.bikingSearch(
            BikingRoutePlanOption()
                .from(stNode)
                .to(enNode)
                .ridingType(1)
        )
        // A drag only updates startPt or endPt for a marker equal to one of the stored markers; it
        // does not start a new search.
        bmapView.map.setOnMarkerDragListener(object : BaiduMap.OnMarkerDragListener {
            override fun onMarkerDragEnd(marker: Marker) {
                if (marker == mStartMarker) {
                    startPt = marker.position
                } else if (marker == mEndMarker) {
                    endPt = marker.position
                }
            }

            override fun onMarkerDrag(marker: Marker) {}
            override fun onMarkerDragStart(marker: Marker) {}
        })
        //路线规划监听
        routeSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            override fun onGetWalkingRouteResult(p0: WalkingRouteResult?) {
                TODO("Not yet implemented")
            }

            override fun onGetTransitRouteResult(p0: TransitRouteResult?) {
                TODO("Not yet implemented")
            }

            override fun onGetMassTransitRouteResult(p0: MassTransitRouteResult?) {
                TODO("Not yet implemented")
            }

            override fun onGetDrivingRouteResult(p0: DrivingRouteResult?) {
                TODO("Not yet implemented")
            }

            override fun onGetIndoorRouteResult(p0: IndoorRouteResult?) {
                TODO("Not yet implemented")
            }

            override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult?) {
                // Only the first route line is drawn. A result with no lines, as a failed search
                // gives, leaves the map unchanged.
                val overlay: BikingRouteOverlay = BikingRouteOverlay(bmapView.map)
                if (!bikingRouteResult?.routeLines.isNullOrEmpty()) {
                    // The non-empty check above makes the index-0 access and the !! operator hold.
                    overlay.setData(bikingRouteResult!!.routeLines[0])
                    //添加到地图上
                    overlay.addToMap()
                }
            }
        })
    }


    /**
     * 设置地图缩放等级
     */
    private fun getLevel(distance: Double): Float {
        //通过两点距离计算地图应该缩放到的比例
        val zoom = arrayOf(
            10,
            20,
            50,
            100,
            200,
            500,
            1000,
            2000,
            5000,
            1000,
            2000,
            25000,
            50000,
            100000,
            200000,
            500000,
            1000000,
            2000000
        )
        // Stays 0 when no entry is greater than the distance, so distances of 2000000 or more give
        // 0f.
        var len = 0
        // Picks the first entry greater than the distance, scanning in array order.
        for (i in zoom.indices) {
            if (zoom[i] - distance > 0) {
                // Example: distance 150 first exceeds 200 at index 4, giving 18 - 4 + 5 = 19;
                // distance 6000 first exceeds 25000 at index 11, giving 12.
                len = 18 - i + 5
                break
            }
        }
        return len.toFloat()
    }

    /**
     * 更新订单状态
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 1)
    fun onRefreshOrderState(text: String) {
        // As a sticky subscriber, this also gets the last posted event when it registers; any text
        // other than "refresh" is ignored.
        if (text == "refresh") {
            viewModel.fetchCurrOrder()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_image -> {
                val intent = Intent(this, UserCenterActivity::class.java)
                startActivity(intent)
            }
            R.id.iv_location -> {
                // Without a fix nothing happens; with one the map animates to the position at zoom
                // 19, the same level as the first fix.
                if (currLatitude != 0.0) {
                    val center = LatLng(currLatitude, currLongitude)
                    val builder = MapStatus.Builder()
                    builder.target(center).zoom(19f)
                    bmapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                }
            }
            // Passes the latest coordinates, which are still 0.0 if no fix has arrived yet.
            R.id.tv_grab -> {    //跳转抢单页面
                val intent = Intent(this, GrabActivity::class.java)
                intent.putExtra("longitude", currLongitude)
                intent.putExtra("latitude", currLatitude)
                startActivity(intent)
            }
        }
    }

    //取消订单
    fun cancelOrder(orderId: String) {
        // The result reaches the cancelOrder observer in initData, which resets the screen to grab
        // mode.
        viewModel.cancelOrder(orderId)
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume means returning from verification or settlement refreshes
        // both the dialog check and the order display.
        viewModel.fetchUserInfo()
        viewModel.fetchCurrOrder()
        // The map view needs the activity's resume, pause and destroy forwarded to it.
        bmapView.onResume()
        if (Utils.isLogin()) {
            TH.tinvoke(
                100019,
                "setPushActive",
                object : Callback() {
                    override fun onEnd(vararg p0: Any?): Any? {
                        println("setPushActive onEnd:" + p0[0])
                        return null
                    }

                    override fun onError(vararg p0: Any?): Any? {
                        println("setPushActive onError:" + p0[0])
                        return null
                    }
                },
                Array<Class<*>>(1) { Boolean::class.java },
                true
            )
            // The push id is read from SPUtils and sent only when non-empty; the reply goes to the
            // registrationId observer.
            val registrationId = SPUtils.getInstance().getString("pushId")
            if (!TextUtils.isEmpty(registrationId)) viewModel.updateRegistrationId(registrationId)
        }
    }

    override fun onPause() {
        super.onPause()
        bmapView.onPause()
    }

    /****************** 定位************************/
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registered, so a destroy without a matching register does not call
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // 停止定位（未开启定位服务时不会初始化）
        if (::locationClient.isInitialized) locationClient.stop()
        //销毁路径规划
        routeSearch.destroy()
        // 取消监听 SDK
        if (::locationClient.isInitialized) locationClient.unRegisterLocationListener(listener)
        // 关闭定位图层
        bmapView.map.isMyLocationEnabled = false
        // Called last, after the location layer is switched off.
        bmapView.onDestroy()
    }

    /**
     * 定位初始化
     */
    private fun initLocationOption() {
        //定位服务的客户端
        locationClient = LocationClient(applicationContext)

        //定位参数
        val locationOption = LocationClientOption()
        // The listener is registered before start() so no fix is missed; fixes then arrive about
        // every 5000 ms as set below.
        listener = MyLocationListener()
        //注册监听函数
        locationClient.registerLocationListener(listener)
        //高精度定位模式
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //百度经纬度坐标
        locationOption.setCoorType("bd09ll")
        //定位请求的间隔，单位ms
        locationOption.setScanSpan(5000)
        //需要解析地址信息
        locationOption.setIsNeedAddress(true)
        //需要位置语义化结果
        locationOption.setIsNeedLocationDescribe(true)
        locationOption.setNeedDeviceDirect(false)
        //GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setLocationNotify(true)
        //stop时不杀死定位进程
        locationOption.setIgnoreKillProcess(true)
        locationOption.setIsNeedLocationDescribe(true)
        //需要poi结果
        locationOption.setIsNeedLocationPoiList(true)
        // Passed false, so cache exceptions are not ignored.
        locationOption.SetIgnoreCacheException(false)
        //使用gps
        locationOption.setOpenGps(true)
        //不需要海拔信息
        locationOption.setIsNeedAltitude(false)
        locationOption.setOpenAutoNotifyMode()
        //设置locationClientOption
        locationClient.setLocOption(locationOption)

        //开始定位
        AndPermission.with(this)
            .runtime()
            .permission(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            .onGranted(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    // The client and LocationService start together only on grant.
                    locationClient.start()
                    val intent = Intent(this@MainActivity, LocationService::class.java)
                    startService(intent)
                }
            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    // On denial only a log line is written; no fixes arrive and
                    // currLatitude/currLongitude stay 0.0.
                    Logger.d("\u6ca1\u6709\u6743\u9650")
                }
            })
            .start()
    }

    //重写onActivityResult方法
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from settings GPS is checked again; if it is still off, the same dialog is
        // shown, and its cancel does nothing this time.
        if (requestCode == GPS_REQUEST_CODE) {
            if (Utils.isOpenGPS(this)) {
                initLocationOption()
            } else {
                XPopup.Builder(this)
                    .hasShadowBg(true)
                    .asConfirm(
                        "\u5f53\u524d\u5e94\u7528\u9700\u8981\u6253\u5f00\u5b9a\u4f4d\u670d\u52a1", "\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\"\u5b9a\u4f4d\u670d\u52a1\"\u6253\u5f00\u5b9a\u4f4d\u529f\u80fd\u3002",
                        "\u53d6\u6d88", "\u8bbe\u7f6e",
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivityForResult(intent, GPS_REQUEST_CODE)
                            }

                        }, object : OnCancelListener {
                            override fun onCancel() {}
                        }, false
                    )
                    .show()
            }
        }
    }

    /**
     * Called by locationClient for each fix; it updates the shared coordinates and the map's
     * location layer.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            val latitude = location.latitude
            val longitude = location.longitude
            val accuracy = location.radius    // 获取定位精度，默认值为0.0f
            // 获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            val coorType = location.coorType
            // 获取定位类型、定位错误返回码
            val errorCode = location.locType
            // A missing map view drops the fix before any field is updated.
            if (bmapView == null) return
            // These fields feed the route start point, the grab intent and the locate button.
            currLatitude = latitude                        //纬度
            currLongitude = longitude                       //经度
            Logger.d("--------------->>$currLatitude--------------->>$currLongitude")
            // 根据获取到的经纬度数据实现定位
            val locData = MyLocationData.Builder()
                .accuracy(accuracy)
                // 方向信息，顺时针0-360
                .direction(location.direction)
                .latitude(currLatitude)
                .longitude(currLongitude).build()
            //对准地图渲染
            bmapView.map.setMyLocationData(locData)
            if (isFirstLoc) {  //首次进入定位并设置缩放比例
                isFirstLoc = false // 只在第一次进入地图界面对地图进行缩放
                val ll = LatLng(latitude, longitude)
                // Refetching here means an order shown before the first fix gets its route planned
                // again from the real position instead of (0.0, 0.0).
                viewModel.fetchCurrOrder()
                //位置到中心点
                val builder = MapStatus.Builder()
                builder.target(ll).zoom(19f)
                bmapView.map.animateMapStatus(
                    MapStatusUpdateFactory.newMapStatus(
                        builder.build()
                    )
                )
            }
        }
    }
    /***************************************************************/
}
