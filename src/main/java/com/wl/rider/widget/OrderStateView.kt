/*
 * Shows one order's delivery address, contact, phone and distance in a panel. The rider can call
 * the contact, cancel the order, swap the button row for a slide-to-unlock strip, or start bike
 * navigation to the address. setOrderInfo fills the texts through initData, and initDistance
 * stores the destination coordinates that initNavigation reads later, so setOrderInfo must run
 * before the navigation icon is tapped. The host context must be a MainActivity, which supplies
 * the rider's current position. Navigation has three steps: build the launch params, initialize
 * the engine asynchronously, then on success plan the route and open the guide screen.
 */
package com.wl.rider.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.mapapi.bikenavi.BikeNavigateHelper
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.wl.rider.R
import com.wl.rider.bean.OrderInfo
import com.wl.rider.ui.main.BNaviGuideActivity
import com.wl.rider.ui.main.MainActivity
import com.yanzhenjie.permission.AndPermission

class OrderStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Launch params built by initNavigation and read later by routePlanWithBikeParam inside the
     * engine-init callback. Stays null until the first navigation tap.
     */
    private var bikeParam: BikeNaviLaunchParam? = null

    /**
     * Destination coordinates, written only as a side effect of initDistance. They hold 0.0 until
     * an order has been set.
     */
    private var addrLongitude: Double = 0.0
    private var addrLatitude: Double = 0.0
    /**
     * Empty until setOrderInfo runs, and while it is empty the cancel button does nothing.
     */
    private var orderId: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_order_state, this)
        // Hard cast: inflating this view under any other context type throws ClassCastException.
        val activity = context as MainActivity
        findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            val phone = findViewById<TextView>(R.id.tv_phone).text.toString()
            // No number shown means no confirmation dialog.
            if (phone.isEmpty()) {
                return@setOnClickListener
            }
            //拨打
            XPopup.Builder(activity)
                .asCustom(
                    ConfirmTipsView(activity)
                        .setContent("您确定拨打$phone?")
                        .setListener(OnConfirmListener {
                            // The call permission is requested only after the user confirms.
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call itself.
                            AndPermission.with(activity).runtime().permission("android.permission.CALL_PHONE").onDenied { ToastUtils.s(activity, "您没有拨打电话的权限，请打开其权限重试！") }.onGranted { permissions ->
                                val intent = Intent(Intent.ACTION_DIAL)
                                val data = Uri.parse("tel:$phone")
                                intent.data = data
                                ContextCompat.startActivity(activity, intent, null)
                            }.start()
                        })
                ).show()
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            if (orderId.isNotEmpty()) {
                activity.cancelOrder(orderId)
            }
        }

        // Hides the cancel/confirm row and shows the slide strip. setState(10) (via showBtn) swaps
        // them back.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_layout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_slide).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            //导航
            initNavigation()
        }
    }

    private fun initNavigation() {
        val activity = context as MainActivity
        //传入起点和终点经纬度参数--构造骑行节点信息类
        val bikeEndNode: BikeRouteNodeInfo
        val bikeStartNode: BikeRouteNodeInfo
        val endPt = LatLng(addrLatitude, addrLongitude)
        // Start point is the activity's current position at tap time, not when the order was
        // shown.
        val startPt = LatLng(activity.currLatitude, activity.currLongitude)

        bikeStartNode = BikeRouteNodeInfo()
        bikeStartNode.location = startPt

        bikeEndNode = BikeRouteNodeInfo()
        bikeEndNode.location = endPt

        // Kept in a field because the route-planning step runs later from the engine callback.
        bikeParam = BikeNaviLaunchParam().startNodeInfo(bikeStartNode).endNodeInfo(bikeEndNode)

        startBikeNavi()
    }

    fun setOrderInfo(orderInfo: OrderInfo) {
        this.orderId = orderInfo.id
        initData(orderInfo)
    }

    fun setOnUnlockListener(listener: SlideUnlockView.OnUnlockListener) {
        findViewById<SlideUnlockView>(R.id.slv_unlock).setOnUnlockListener(listener)
    }

    @SuppressLint("SetTextI18n")
    private fun initData(orderInfo: OrderInfo) {
        // Besides formatting the text, initDistance records the destination coordinates used for
        // navigation.
        findViewById<TextView>(R.id.tv_distance).text = initDistance(orderInfo.addrLatitude, orderInfo.addrLongitude)
        findViewById<TextView>(R.id.tv_address).text = orderInfo.addrCityName + orderInfo.addrDistName
        findViewById<TextView>(R.id.tv_address_detail).text = orderInfo.addrDetailArea
        findViewById<TextView>(R.id.tv_phone).text = orderInfo.addrPhoneNumber
        findViewById<TextView>(R.id.tv_name).text = orderInfo.addrContactName
        setState(orderInfo.tradeStateInt)
    }

    private fun setState(tradeStateInt: Int) {
        // Only state 10 changes visibility. Any other value leaves the row and the slide strip as
        // they were.
        when (tradeStateInt) {
            10 -> {
                //显示取消/确认按钮，隐藏滑动解锁
                findViewById<LinearLayout>(R.id.ll_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_slide).visibility = View.GONE
            }
        }
    }

    private fun initDistance(addrLatitude: Double, addrLongitude: Double): CharSequence {
        val distanceText = SpannableStringBuilder()
        val addrLatLng = LatLng(addrLatitude, addrLongitude)
        this.addrLatitude = addrLatitude
        this.addrLongitude = addrLongitude
        val activity = context as MainActivity
        //当前位置的经纬度，用于计算距离
        val currentLatLng = LatLng(activity.currLatitude, activity.currLongitude)
        // DistanceUtil returns metres, so dividing by 1000 gives kilometres. For example, 2345.6 m
        // becomes 2.3456, which formats to "2.35".
        val distance = DistanceUtil.getDistance(addrLatLng, currentLatLng) / 1000
        distanceText.append("距离")
        // Marks where the number starts, so both spans cover only the digits and not the
        // surrounding words.
        val index = distanceText.length
        val formatDistance = String.format("%.2f", distance)
        distanceText.append(formatDistance)
        // EXCLUSIVE_EXCLUSIVE keeps the unit text appended afterwards from picking up the size or
        // colour.
        distanceText.setSpan(RelativeSizeSpan(1.3f), index, distanceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        distanceText.setSpan(ForegroundColorSpan(Color.parseColor("#4497F5")), index, distanceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        distanceText.append("公里")
        return distanceText
    }

    fun showBtn() {
        setState(10)
    }

    private fun startBikeNavi() {
        //初始化骑行导航引擎，传入初始化结果监听IBEngineInitListener
        //完成骑行导航引擎初始化
        try {
            // Engine init reports back asynchronously. Route planning starts only on success,
            // while failure releases the engine.
            BikeNavigateHelper.getInstance().initNaviEngine(context as Activity, object : IBEngineInitListener {
                override fun engineInitSuccess() {
                    routePlanWithBikeParam()
                }

                override fun engineInitFail() {
                    BikeNavigateHelper.getInstance().unInitNaviEngine()
                }
            })
        } catch (e: Exception) {
            // Any exception thrown while starting init is only printed, so the tap silently does
            // nothing.
            e.printStackTrace()
        }

    }

    private fun routePlanWithBikeParam() {
        //开始算路，传入算路结果监听IBRoutePlanListener
        BikeNavigateHelper.getInstance().routePlanWithRouteNode(bikeParam, object : IBRoutePlanListener {
            // Only success is acted on: it opens the guide screen. Start and failure leave the
            // panel unchanged.
            override fun onRoutePlanStart() {}

            //算路成功，跳转至诱导页面
            override fun onRoutePlanSuccess() {
                val intent = Intent()
                intent.setClass(context, BNaviGuideActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            /**
             * 算路失败。
             */
            override fun onRoutePlanFail(error: BikeRoutePlanError) {

            }
        })
    }


}
