/*
 * Builds the rider's personal-center screen as a RecyclerView whose header shows profile data and
 * whose rows open other screens. On creation the header is filled first from values cached in
 * SPUtils. On each resume a fresh profile is fetched through UserCenterViewModel; a successful
 * result overwrites both the header and that cache. Rows react by their label text. The switch row
 * sends its new state through setAutoReceipt and is flipped back if the request fails. Logout
 * clears the local cache, makes a push-related call and restarts at LoginActivity in a cleared
 * task.
 */
package com.wl.rider.ui.center

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrizo.common.app.Constant
import com.valrizo.common.base.BaseFragment
import com.valrizo.common.bean.Result
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.DeviceUtil
import com.valrizo.common.util.SPUtils
import com.valrizo.common.widget.NiceImageView
import com.baidu.techain.ac.Callback
import com.baidu.techain.ac.TH
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.UserCenterItem
import com.wl.rider.bean.UserInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.about.AboutActivity
import com.wl.rider.ui.center.adapter.UserCenterAdapter
import com.wl.rider.ui.evaluate.EvaluationActivity
import com.wl.rider.ui.face.FaceActivity
import com.wl.rider.ui.info.UserInfoActivity
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.order.MyOrderActivity
import com.wl.rider.ui.performance.PerformanceActivity
import com.wl.rider.ui.withdraw.WithdrawRecordActivity
import com.wl.rider.widget.ConfirmTipsView
import com.yanzhenjie.permission.AndPermission

/**
 * 个人中心
 */
class UserCenterFragment : BaseFragment(), View.OnClickListener {
    private var adapter: UserCenterAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: UserCenterViewModel
    /**
     * Row icons in display order: index 0 belongs to the first menu row and index 7 to the last,
     * so adding, removing or reordering rows in initRecyclerView needs a matching change here.
     */
    private val resIds: Array<Int> = arrayOf(
        R.drawable.user_ic_center_item_1,
        R.drawable.user_ic_center_item_2,
        R.drawable.user_ic_center_item_3,
        R.drawable.user_ic_center_item_4,
        R.drawable.user_ic_center_item_5,
        R.drawable.user_ic_center_item_6,
        R.drawable.user_ic_center_item_7,
        R.drawable.user_ic_center_item_8
    )

    companion object {
        fun newInstance(): UserCenterFragment {
            return UserCenterFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The whole fragment view is this RecyclerView, built in code; the header layout supplies
        // everything else. context!! throws if the fragment is not attached.
        recyclerView = RecyclerView(context!!)
        // Scoped to this fragment, so the userInfo and autoReceipt observers below share one view
        // model instance.
        viewModel = ViewModelProviders.of(this, ViewModelFactory())
            .get(UserCenterViewModel::class.java)
        initRecyclerView()
        return recyclerView
    }

    /**
     * Builds the list, adds the header, wires clicks and the userInfo observer, then fills the
     * header from the cache; later steps depend on this order.
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(
            context!!,
            R.drawable.lib_shape_line_divider_transparent_1
        )!!)
        recyclerView.addItemDecoration(itemDecoration)
        adapter = UserCenterAdapter()
        recyclerView.adapter = adapter
        // Rows are appended in display order. The labels also serve as click keys in
        // initAdapterClick, so renaming one here must be mirrored there.
        adapter?.addData(UserCenterItem(resIds[0], "个人信息"))
        // This is the only row built with a third argument. The switch-handling code below finds
        // the switch row by itemType 3 and casts it to UserCenterItem.
        adapter?.addData(UserCenterItem(resIds[1], "接单设置", 3))
        // 分隔项
        adapter?.addData(object : MultiItemEntity {
            // Type 0 rows carry no data and act as spacers between groups; taps on them fall
            // through the type check in initAdapterClick.
            override fun getItemType(): Int {
                return 0
            }
        })
        adapter?.addData(UserCenterItem(resIds[2], "我的业绩"))
        adapter?.addData(UserCenterItem(resIds[3], "我的周评"))
        adapter?.addData(UserCenterItem(resIds[4], "提现记录"))
        adapter?.addData(object : MultiItemEntity {
            override fun getItemType(): Int {
                return 0
            }
        })
        adapter?.addData(UserCenterItem(resIds[5], "联系客服"))
        adapter?.addData(UserCenterItem(resIds[6], "关于我们"))
        adapter?.addData(UserCenterItem(resIds[7], "注销登录"))

        //添加头部
        adapter?.addHeaderView(initHeaderView())
        // The header must already be added when initData runs, because initData reads it back as
        // child 0 of headerLayout and does nothing if it is absent.
        initAdapterClick()
        // Registered on each view creation with the fragment as owner. Each successful fetch
        // started from onResume refreshes the header, and a failure shows its message.
        viewModel.userInfo.observe(this,
            Observer {
                if (it is Result.Success) {
                    initHeaderViewData(it.data)
                } else if (it is Result.Failure) {
                    toast(it.msg)
                }
            })
        initData()
    }

    /**
     * The three header counters open the same order list and differ only in the currentPage extra;
     * for example, tv_02 opens it on page 1.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_01 -> {
                val intent = Intent(context, MyOrderActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("currentPage", 0)
                startActivity(intent)
            }
            R.id.tv_02 -> {
                val intent = Intent(context, MyOrderActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("currentPage", 1)
                startActivity(intent)
            }
            R.id.tv_03 -> {
                val intent = Intent(context, MyOrderActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("currentPage", 2)
                startActivity(intent)
            }
            else -> {

            }
        }
    }

    /**
     * Shows cached values so the header is filled before the network result arrives;
     * initHeaderViewData later overwrites the same fields and the cache.
     */
    private fun initData() {
        val view = adapter?.headerLayout?.getChildAt(0)
        if (view != null) {
            // The toolbar's navigation button finishes the host activity, not just this fragment.
            view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }
            view.findViewById<TextView>(R.id.tv_01).setOnClickListener(this)
            view.findViewById<TextView>(R.id.tv_02).setOnClickListener(this)
            view.findViewById<TextView>(R.id.tv_03).setOnClickListener(this)
            view.findViewById<TextView>(R.id.tv_name).text = SPUtils.getInstance()
                .getString("nickName", "")
            // Points come only from the cache; initHeaderViewData does not update them.
            val score: Int = SPUtils.getInstance().getInt("pointValue", 0)
            view.findViewById<TextView>(R.id.tv_integral).text = "积分：$score"
            var imageUrl: String = SPUtils.getInstance().getString("headImage", "")
            // A stored path without "http" gets Constant.HOST prepended. A value containing "http"
            // anywhere, or an empty value, is loaded unchanged.
            if (!imageUrl.isNullOrEmpty() && !imageUrl.contains("http")) {
                imageUrl = Constant.HOST + imageUrl
            }
            // The default avatar serves as both placeholder and error image; here the request is
            // sized to 80dp converted to pixels.
            Glide.with(this)
                .load(imageUrl)
                .override(DeviceUtil.dip2px(context!!, 80f))
                .error(R.drawable.user_ic_center_user_default)
                .placeholder(R.drawable.user_ic_center_user_default)
                .into(view.findViewById<NiceImageView>(R.id.iv_image))
        }
    }

    /**
     * Runs on each successful userInfo result. It updates the header and writes the phone number,
     * avatar path and nickname back to SPUtils, so the next initData shows them.
     */
    private fun initHeaderViewData(info: UserInfo) {
        val view = adapter?.headerLayout?.getChildAt(0)
        if (view != null) {
            view.findViewById<TextView>(R.id.tv_name).text = info.nickName
            SPUtils.getInstance().put("phoneNumber", info.phoneNumber)
            SPUtils.getInstance().put("headImage", info.headImage)
            SPUtils.getInstance().put("nickName", info.nickName)
            var imageUrl: String = info.headImage
            if (!imageUrl.isNullOrEmpty() && !imageUrl.contains("http")) {
                imageUrl = Constant.HOST + imageUrl
            }
            Glide.with(this)
                .load(imageUrl)
                .error(R.drawable.user_ic_center_user_default)
                .placeholder(R.drawable.user_ic_center_user_default)
                .into(view.findViewById<NiceImageView>(R.id.iv_image))
            // Only turns the switch on; when isAutoReceipt is false, the row keeps whatever state
            // it already has.
            if (info.isAutoReceipt) {
                // firstOrNull yields null when no row has type 3, in which case nothing is changed
                // or redrawn.
                val first: UserCenterItem? =
                    adapter!!.data.firstOrNull { it.itemType == 3 }?.let { it as UserCenterItem }
                if (first != null) {
                    first.isChecked = true
                    adapter?.notifyDataSetChanged()
                }
            }
            // Watches the result of setAutoReceipt. Success needs no action, because the row
            // already holds the state copied from the switch.
            viewModel.autoReceipt
                .observe(this, Observer {
                    if (it is Result.Success) {

                    } else if (it is Result.Failure) {
                        toast(it.msg)
                        // 设置失败时还原开关状态
                        adapter?.data?.forEach { it ->
                            if (3 == it.itemType) {
                                (it as UserCenterItem).isChecked = !it.isChecked
                                // The revert flips isChecked on every type-3 row, undoing the
                                // value copied from the switch in the child-click handler; the
                                // full refresh redraws the switch.
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume; the result reaches the header through the observer set up in
        // initRecyclerView.
        viewModel.getUserInfo()
    }

    private fun initHeaderView(): View {
        // Inflated with a null parent, so the root's XML layout params are not applied here; the
        // adapter places the view in its headerLayout.
        return layoutInflater.inflate(R.layout.user_view_header_center, null)
    }

    private fun initAdapterClick() {
        adapter?.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                    // Only type 1 rows react to taps here; spacers and the switch row do nothing.
                    when (this@UserCenterFragment.adapter?.getItem(position)?.itemType) {
                        1 -> {
                            val item: UserCenterItem =
                                this@UserCenterFragment.adapter?.getItem(position) as UserCenterItem
                            Logger.d(item.text)
                            // Dispatch is by label text, so each branch must match the strings
                            // added in initRecyclerView exactly; a label with no branch is
                            // ignored.
                            when (item.text) {
                                "个人信息" -> {
                                    val intent = Intent(context, UserInfoActivity::class.java)
                                    startActivity(intent)
                                }
                                "我的业绩" -> {
                                    val intent = Intent(context, PerformanceActivity::class.java)
                                    startActivity(intent)
                                }
                                "我的周评" -> {
                                    val intent = Intent(context, EvaluationActivity::class.java)
                                    startActivity(intent)
                                }
                                "关于我们" -> {
                                    val intent = Intent(context, AboutActivity::class.java)
                                    startActivity(intent)
                                }
                                "人脸认证" -> {
                                    val intent = Intent(context!!, FaceActivity::class.java)
                                    startActivity(intent)
                                }
                                "提现记录" -> {
                                    val intent = Intent(context, WithdrawRecordActivity::class.java)
                                    startActivity(intent)
                                }
                                "注销登录" -> {
                                    // Logout shows a confirmation popup first; everything inside
                                    // the listener runs only after the user confirms.
                                    XPopup.Builder(context!!)
                                        .hasShadowBg(true)
                                        .asCustom(
                                            ConfirmTipsView(context!!)
                                                .setListener(OnConfirmListener {
                                                    // Wipes the ACache store kept under the app cache
                                                    // directory.
                                                    ACache.get(context!!.cacheDir).clear()
                                                    //APP退出-停止推送
                                                    object : Callback() {
                                                        override fun onEnd(vararg values: Any?): Any? {
                                                            println("setPushActive onEnd:" + values[0])
                                                            return null
                                                        }

                                                        override fun onError(vararg values: Any?): Any? {
                                                            println("setPushActive onError:" + values[0])
                                                            return null
                                                        }
                                                    }.let { callback ->
                                                        val cs = Array<Class<*>>(1) { Boolean::class.java }
                                                        // The parameter-type array holds one Boolean class,
                                                        // matching the single false argument passed after
                                                        // it. The callback only prints the first value it
                                                        // receives.
                                                        TH.tinvoke(100019,
                                                            "setPushActive", callback,
                                                            cs, false)
                                                    }
                                                    val loginIntent = Intent(activity, LoginActivity::class.java)
                                                    // NEW_TASK together with CLEAR_TASK removes the
                                                    // task's existing activities, so Back from the login
                                                    // screen cannot return here; the host activity is
                                                    // then finished as well.
                                                    loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    startActivity(loginIntent)
                                                    activity?.finish()
                                                })
                                        )
                                        .show()
                                }
                                "联系客服" -> {
                                    // Calling customer service also needs confirmation; the number
                                    // comes from the service_phone string resource.
                                    XPopup.Builder(context!!)
                                        .hasShadowBg(true)
                                        .asCustom(
                                            ConfirmTipsView(context!!)
                                                .setContentColor(
                                                    ContextCompat.getColor(context!!, R.color.color_main)
                                                )
                                                .setContent("你要拨打客服电话吗？")
                                                .setListener(OnConfirmListener {
                                                    // The dialer opens only after CALL_PHONE is granted.
                                                    // No denial handler is set, so a refusal has no
                                                    // visible effect.
                                                    AndPermission.with(this@UserCenterFragment)
                                                        .runtime()
                                                        .permission("android.permission.CALL_PHONE")
                                                        .onGranted {
                                                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone))))
                                                        }
                                                        .start()
                                                })
                                        )
                                        .show()
                                }
                            }
                        }
                    }
                }
            }
        // Handles taps on child views the adapter registers; only the switch is acted on.
        adapter?.setOnItemChildClickListener { adapter, view, pos ->
            when (view.id) {
                R.id.id_switch -> {
                    val item: UserCenterItem = this@UserCenterFragment.adapter?.data?.get(pos) as UserCenterItem
                    // The row's state is copied from the switch before the request is sent; the
                    // autoReceipt observer flips it back if the request fails.
                    item.isChecked = (view as SwitchCompat).isChecked
                    viewModel.setAutoReceipt(item.isChecked)
                }
            }
        }
    }
}
