/*
 * Lets a rider settle one order by filling a three-column grid of headers, a weight input, one
 * input row per recovery rule and image cells, then submitting in two server steps. The order id
 * comes from the intent, and initData builds the rows either from ResRule JSON cached in ACache or
 * from a fetch that is then cached. Picked images are uploaded through OrderViewModel and added as
 * image cells. Submit reads every row through getAdapterData and calls preSettlement. A successful
 * preSettlement sends settlementOrder with the returned totals, and that result hides the loading
 * popup. orderId, imageList and totalWeight are shared between these steps.
 */
package com.wl.rider.ui.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.cache.ACache
import com.valrizo.common.util.ToolbarHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.MultiItem
import com.wl.rider.bean.PreSettlement
import com.wl.rider.bean.PreSettlement.RecoveryInfo
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.Settlement
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.order.adapter.OrderSettlementAdapter

/**
 * 订单结算
 */
class OrderSettlementActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var adapter: OrderSettlementAdapter
    private lateinit var viewModel: OrderViewModel
    private var orderId = ""
    /**
     * Rebuilt by every getAdapterData call from the image cells whose imageType is 1, then sent as
     * Settlement.imageList.
     */
    private var imageList = ArrayList<String>()
    /**
     * Raw text of the weight row. It stays empty until getAdapterData reads that row.
     */
    private var totalWeight = ""
    private lateinit var loadingView: LoadingPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_settlement2)

        val extraOrderId = intent.getStringExtra("orderId")
        if (extraOrderId.isNullOrEmpty()) {
            toast("数据异常，请您重试！")
            finish()
        } else {
            // On an empty extra, finish is called but onCreate goes on, so orderId stays "" in
            // that case.
            orderId = extraOrderId
        }
        // The LiveData fields of this OrderViewModel are observed in initData.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(OrderViewModel::class.java)
        initViews()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The intent is nullable here, and a null intent is treated like a missing id.
        val extraOrderId = intent?.getStringExtra("orderId")
        if (extraOrderId.isNullOrEmpty()) {
            toast("数据异常，请您重试！")
            finish()
        } else {
            orderId = extraOrderId
        }
        // The rows and observers of the previous order go; initData adds them again.
        adapter.setNewData(null)
        listOf(viewModel.resRule, viewModel.settlementRules, viewModel.upload, viewModel.preSettlement,
                viewModel.settlementOrder).forEach { it.removeObservers(this) }
        initData()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "订单结算", Color.BLACK, toolbar)
        loadingView = XPopup.Builder(this).asLoading()

        adapter = OrderSettlementAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).run {
            // Three spans per row; the span lookup below chooses how many spans each row takes.
            layoutManager = GridLayoutManager(this@OrderSettlementActivity, 3)
            this@OrderSettlementActivity.adapter.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {
                override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                    // Image cells (view type 2) take one span and every other row takes all three,
                    // so images sit three to a row. For example, four images fill one row and one
                    // cell of the next.
                    return if (2 == this@OrderSettlementActivity.adapter.getItemViewType(position)) 1 else 3
                }
            })
            adapter = this@OrderSettlementActivity.adapter
        }
        // Child clicks come to onItemChildClick, where only an image add cell with imageType 0
        // reacts.
        adapter.onItemChildClickListener = this
        initData()

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Called before the weight check because it is the step that fills totalWeight and
            // imageList from the rows.
            val recoveryInfoList = getAdapterData()
            // No weight, or text that is no number such as a lone ".", is refused.
            if (totalWeight.toFloatOrNull() == null) {
                toast("请输入回收重量")
                return@setOnClickListener
            }
            // Hidden again by a non-success preSettlement result or by any settlementOrder result.
            loadingView.show()
            // 调用预结算接口
            viewModel.preSettlement(PreSettlement(orderId, recoveryInfoList, totalWeight.toFloat()))
        }
    }

    /**
     * Adds the rows in a fixed order: fee header, weight input (type 1), recovery header, one row
     * per ResRule, upload header, image add cell (type 2). Then it registers the observers. Each
     * call registers them again, which is why onNewIntent removes the old ones first.
     */
    private fun initData() {
        // 获取缓存对象
        val cache = ACache.get(this)
        // 获取货品名称缓存对象
        val resRuleStr = cache.getAsString("ResRule")
        // 获取结算规则缓存对象
        val settlementRuleStr = cache.getAsString("SettlementRule")
        // 获取货品名称数据
        if (!TextUtils.isEmpty(resRuleStr)) {
            // Same row order as the fetch branch below. getAdapterData finds rows by view type and
            // text, not by position.
            adapter.addData(MultiItem("服务费用"))
            adapter.addData(MultiItem("续重重量", type = 1))
            // 将获取到的数据反序列化
            val data = Gson().fromJson<List<ResRule>>(resRuleStr, object : TypeToken<List<ResRule>>() {}.type)
            // 动态添加数据
            adapter.addData(MultiItem("回收信息"))
            adapter.addData(data)
            adapter.addData(MultiItem("上传图片"))
            adapter.addData(MultiItem(type = 2))
        } else {
            // The fetch starts before observe. LiveData still hands the latest value to the
            // observer once it is active.
            viewModel.fetchResRule()
            viewModel.resRule.observe(this, Observer {
                when (it) {
                    is Result.Success -> {
                        // 转换成字符串存缓存
                        ACache.get(this).put("ResRule", Gson().toJson(it.data))
                        adapter.addData(MultiItem("服务费用"))
                        adapter.addData(MultiItem("续重重量", type = 1))
                        // 动态添加数据
                        adapter.addData(MultiItem("回收信息"))
                        adapter.addData(it.data)
                        adapter.addData(MultiItem("上传图片"))
                        adapter.addData(MultiItem(type = 2))
                    }
                    is Result.Failure -> {
                        toast(it.msg)
                    }
                }
            })
        }
        // 获取结算规则数据
        if (TextUtils.isEmpty(settlementRuleStr)) {
            // Settlement rules are fetched here only to be cached; nothing in this screen reads
            // them.
            viewModel.fetchSettlementRules()
            viewModel.settlementRules.observe(this, Observer {
                when (it) {
                    is Result.Success -> {
                        // 转换成字符串存缓存
                        ACache.get(this).put("SettlementRule", Gson().toJson(it.data))
                    }
                    is Result.Failure -> {
                        toast(it.msg)
                    }
                }
            })
        }
        viewModel.upload.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // On success this only logs the adapter data. The image cell was already added
                    // in onActivityResult.
                    Logger.json(Gson().toJson(adapter.data))
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })
        viewModel.preSettlement.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // Both totals arrive as map values turned into text and must parse as numbers.
                    // totalPoint is parsed as a float and later cut by toInt, so 12.9 gives 12.
                    val totalMoney = it.data["totalMoney"].toString()
                    val totalPoint = it.data["totalPoint"].toString().toFloat()
                    // 提交结算
                    val recoveryInfoList = getAdapterData()
                    viewModel.settlementOrder(
                            Settlement(
                                    id = orderId,
                                    imageList = imageList,
                                    recoveryInfoList = recoveryInfoList,
                                    totalMoney = totalMoney.toFloat(),
                                    totalPoint = totalPoint.toInt(),
                                    totalWeight = totalWeight.toFloat()
                            )
                    )
                }
                is Result.Failure -> {
                    toast(it.msg)
                    loadingView.dismiss()
                }
                else -> {
                    loadingView.dismiss()
                }
            }
        })
        viewModel.settlementOrder.observe(this, Observer {
            // Hidden before branching, so both success and failure clear the popup.
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    toast("结算成功")
                    finish()
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The toolbar up arrow closes the screen; the value from super is still returned.
            item.itemId == android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Reads from the activity's own adapter by position and ignores the passed adapter and
        // view.
        val item = this.adapter.getItem(position)
        if (item is MultiItem) {
            // Picked images become cells with imageType 1, so only the add cell opens the gallery.
            // Each opening allows up to five images, and the gallery can be opened again.
            if (2 == item.type && item.imageType == 0) {
                // 显示选择图片的Activity
                PictureSelector
                        .create(this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .maxSelectNum(5)// 最大图片选择数量
                        .previewImage(false)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .compress(true)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                        .isCamera(true)// 是否显示拍照按钮
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调
            }
        }
    }

    /**
     * 获取数据，并判断
     */
    private fun getAdapterData(): ArrayList<RecoveryInfo> {
        // Cleared first so that repeated calls on submit and on preSettlement success do not list
        // the same image twice.
        imageList.clear()
        val recoveryInfoList = ArrayList<RecoveryInfo>()
        // Visits every row. Type 1 rows give inputs, type 2 rows give images, and header rows
        // match neither branch.
        for (i in 0 until adapter.data.size) {
            val type = adapter.getItemViewType(i)
            when (type) {
                1 -> {
                    val item = adapter.getItem(i)
                    // The adapter keeps each row's input in its item as it is typed, so a row off
                    // screen is read too. A row never typed in is skipped.
                    val input = (item as? MultiItem)?.input ?: (item as? ResRule)?.input
                    if (input != null) {
                        if (item is MultiItem) {
                            if ("续重重量" == item.text) {
                                // totalWeight is assigned only here. That is why the submit
                                // handler calls getAdapterData before it checks totalWeight.
                                totalWeight = input
                            }
                        } else if (item is ResRule) {
                            // Empty input is left out. A row typed "3" gives
                            // RecoveryInfo(recoveryId, "3"); a cleared row gives nothing.
                            if (input.length > 0) recoveryInfoList.add(RecoveryInfo(item.recoveryId, input))
                        }
                    }
                }
                2 -> {
                    val item = adapter.getItem(i) as MultiItem
                    // imageUri is read with !! for imageType 1 cells. onActivityResult sets it to
                    // the compressed path when it creates them.
                    if (1 == item.imageType) imageList.add(item.imageUri!!)
                }
            }
        }
        return recoveryInfoList
    }

    // 拍照/图库数据回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST is the request code passed to forResult in onItemChildClick.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Each picked image is uploaded by its compressed path and appended as a new image
            // cell. addData puts it at the end of the list, after the add cell.
            PictureSelector.obtainMultipleResult(data)
                .forEach {
                    val multiItem = MultiItem(imagePath = it.compressPath, imageUri = it.compressPath, type = 2,
                            imageType = 1)
                    viewModel.uploadPic(it.compressPath, multiItem)
                    adapter.addData(multiItem)
                }
        }
    }
}
