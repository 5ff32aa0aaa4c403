/*
 * Shows and edits the rider's profile. Values cached in SPUtils are drawn first, then replaced
 * when the view model's userInfo LiveData delivers a server result. Row clicks open EditActivity
 * or VerifiedActivity, pick and crop an avatar for upload, choose a service area, or start WeChat
 * or Alipay binding. Both binding paths end by opening BindingActivity with the same four extras,
 * and they share wxInfo, alipayOpenId and authCode, so whichever path runs later also carries the
 * other's last values. Observers are registered once from onCreate, while onResume starts a fresh
 * profile fetch each time.
 */
package com.wl.rider.ui.info

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valrizo.common.app.Constant
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.ArithUtil
import com.valrizo.common.util.DeviceUtil
import com.valrizo.common.util.SPUtils
import com.valrizo.common.util.ToolbarHelper
import com.valrizo.common.widget.NiceImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.orhanobut.logger.Logger
import com.wl.rider.R
import com.wl.rider.bean.AuthResult
import com.wl.rider.bean.WxInfo
import com.wl.rider.factory.ViewModelFactory
import com.wl.rider.ui.bind.BindingActivity
import com.wl.rider.ui.info.edit.EditActivity
import com.wl.rider.ui.verified.VerifiedActivity
import com.wl.rider.widget.WheelPickerBottom
import com.wl.rider.wxapi.AuthUtil
import com.wl.rider.wxapi.WxLogin

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener so that one onClick serves every TableRow registered in
 * initViews.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before initViews runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: UserInfoViewModel
    /**
     * Shown when a WeChat or Alipay request starts and dismissed by the wxUserInfo or aliAuthInfo
     * observer on either success or failure.
     */
    private lateinit var loadingView: LoadingPopupView

    /**
     * Stays null until WeChat user info arrives, and is still passed to BindingActivity by the
     * Alipay path, so it may be null there.
     */
    private var wxInfo: WxInfo? = null

    /**
     * The message "what" value handed to AuthUtil.aliAuth and checked in handleMessage; the two
     * must agree or the Alipay result is ignored.
     */
    private val SDK_AUTH_FLAG = 2
    /**
     * This and authCode stay empty until an Alipay authorisation succeeds; the WeChat path
     * forwards them as they are.
     */
    private var alipayOpenId = ""
    private var authCode = ""

    /**
     * A Handler built with no Looper argument binds to the creating thread's looper, the main
     * thread here, so handleMessage may start activities.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_AUTH_FLAG) {
                // msg.obj is cast unchecked to a string map, which AuthResult parses into status,
                // result code, open id and auth code.
                val result = AuthResult(msg.obj as Map<String, String>, true)
                val resultStatus = result.resultStatus
                // resultStatus 为“9000”且 result_code 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.resultCode, "200")) {
                    Logger.d(result.alipayOpenId)
                    alipayOpenId = result.alipayOpenId
                    authCode = result.authCode
                    // The outer activity is named explicitly because "this" inside the object
                    // expression is the Handler.
                    val intent = Intent(this@UserInfoActivity, BindingActivity::class.java)
                    intent.putExtra("content", "bind")
                    intent.putExtra("wxInfo", wxInfo)
                    intent.putExtra("alipayOpenId", alipayOpenId)
                    intent.putExtra("authCode", authCode)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WeChat is initialised before any click can reach WxLogin.loginWx in onClick.
        WxLogin.initWx(this)
        setContentView(R.layout.user_activity_user_info)

        // The guard keeps a repeated register call from throwing; onDestroy performs the matching
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The factory supplies the view model, which is kept across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(UserInfoViewModel::class.java)
        loadingView = XPopup.Builder(this).asLoading()

        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "个人信息", Color.BLACK, toolbar)
        findViewById<TableRow>(R.id.tr_image).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_nickname).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_name).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_phone).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_password).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_area).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_weChat).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_ali).setOnClickListener(this)
        findViewById<TableRow>(R.id.tr_verified).setOnClickListener(this)

        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The profile is fetched again every time the screen resumes, for example after returning
        // from EditActivity. Cached values are shown at once and replaced when the userInfo
        // observer fires.
        viewModel.getUserInfo()

        findViewById<TextView>(R.id.tv_nickname).text = SPUtils.getInstance().getString("nickName")
        findViewById<TextView>(R.id.tv_name).text = SPUtils.getInstance().getString("realName")
        findViewById<TextView>(R.id.tv_phone).text = ArithUtil.hintPhone(SPUtils.getInstance().getString("phoneNumber"))
        // An empty or missing value skips the prefix, and Glide then shows the error drawable.
        var headImage = SPUtils.getInstance().getString("headImage")
        if (!headImage.isNullOrEmpty() && !headImage.contains("http"))
            headImage = Constant.HOST + headImage

        Logger.d(headImage)

        // override with a single value requests a square of 80 dp converted to pixels; placeholder
        // and error use the same default drawable.
        Glide.with(this)
            .load(headImage)
            .override(DeviceUtil.dip2px(this, 80f))
            .error(R.drawable.user_ic_center_user_default)
            .placeholder(R.drawable.user_ic_center_user_default)
            .into(findViewById(R.id.iv_image))
    }

    private fun initData() {
        // On first start these cached values are written here and written again in onResume.
        findViewById<TextView>(R.id.tv_nickname).text = SPUtils.getInstance().getString("nickName")
        findViewById<TextView>(R.id.tv_name).text = SPUtils.getInstance().getString("realName")
        findViewById<TextView>(R.id.tv_phone).text = ArithUtil.hintPhone(SPUtils.getInstance().getString("phoneNumber"))
        viewModel.uploadResult.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // The server receives the path exactly as the upload returned it, while the
                    // prefixed form is what gets cached and loaded; for example "a.jpg" becomes
                    // Constant.HOST + "a.jpg".
                    viewModel.updateUserInfo(headImage = it.data.toString())
                    var headImage = it.data.toString()
                    if (!headImage.contains("http"))
                        headImage = Constant.HOST + headImage
                    SPUtils.getInstance().put("headImage", headImage)
                    Glide.with(this)
                        .load(headImage)
                        .override(DeviceUtil.dip2px(this, 80f))
                        .error(R.drawable.user_ic_center_user_default)
                        .placeholder(R.drawable.user_ic_center_user_default)
                        .into(findViewById(R.id.iv_image))
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
                is Result.Error -> {
                }
            }
        })

        // Fires after each onResume fetch and overwrites the cached text; each status label
        // depends only on whether the id card number, Alipay user id or WeChat open id is empty.
        viewModel.userInfo.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    findViewById<TextView>(R.id.tv_nickname).text = it.data.nickName
                    findViewById<TextView>(R.id.tv_name).text = it.data.realName
                    findViewById<TextView>(R.id.tv_phone).text =
                        ArithUtil.hintPhone(it.data.phoneNumber)
                    // A value that already contains "http" is kept as is; any other is treated as
                    // relative to Constant.HOST.
                    var headImage = it.data.headImage
                    if (!headImage.contains("http"))
                        headImage = Constant.HOST + headImage
                    if (TextUtils.isEmpty(it.data.idCardNumber))
                        findViewById<TextView>(R.id.tv_verified).text = "未认证"
                    else
                        findViewById<TextView>(R.id.tv_verified).text = "已认证"
                    if (TextUtils.isEmpty(it.data.aliUserId))
                        findViewById<TextView>(R.id.tv_ali_state).text = "未绑定"
                    else
                        findViewById<TextView>(R.id.tv_ali_state).text = "已绑定"
                    if (TextUtils.isEmpty(it.data.wxOpenId))
                        findViewById<TextView>(R.id.tv_wx_state).text = "未绑定"
                    else
                        findViewById<TextView>(R.id.tv_wx_state).text = "已绑定"
                    // Caching the resolved URL lets the next onResume show the avatar before the
                    // fetch completes.
                    SPUtils.getInstance().put("headImage", headImage)
                    Glide.with(this)
                        .load(headImage)
                        .override(DeviceUtil.dip2px(this, 80f))
                        .error(R.drawable.user_ic_center_user_default)
                        .placeholder(R.drawable.user_ic_center_user_default)
                        .into(findViewById(R.id.iv_image))

                    // Built in the same space-separated order that the area picker produces.
                    val area = "${it.data.serviceAreaProv} ${it.data.serviceAreaCity} ${it.data.serviceAreaDist}"
                    Logger.d(area)
                    findViewById<TextView>(R.id.tv_area).text = area

                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })

        // Carries the result of setServiceArea; success is only logged because the label was
        // already updated in the picker callback.
        viewModel.serviceArea.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    Logger.d("更新服务地址成功")
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })

        // Second half of the WeChat path: onEvent requests the user info, and on success the
        // binding screen opens with the current Alipay fields as well.
        viewModel.wxUserInfo.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    wxInfo = it.data
                    val intent = Intent(this, BindingActivity::class.java)
                    intent.putExtra("content", "bind")
                    intent.putExtra("wxInfo", wxInfo)
                    intent.putExtra("alipayOpenId", alipayOpenId)
                    intent.putExtra("authCode", authCode)
                    startActivity(intent)
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })

        // First half of the Alipay path: the auth info string from the view model starts the SDK,
        // whose result returns through handler.
        viewModel.aliAuthInfo.observe(this, Observer {
            loadingView.dismiss()
            when (it) {
                is Result.Success -> {
                    initAliAuth(it.data)
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })
    }

    /**
     * AuthUtil receives the handler and SDK_AUTH_FLAG, so the authorisation result arrives later
     * as a message rather than as a return value.
     */
    private fun initAliAuth(authInfo: String) {
        AuthUtil.aliAuth(this, authInfo, SDK_AUTH_FLAG, handler)
    }

    /**
     * The home arrow closes the screen; super is still called and its result returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The request code CHOOSE_REQUEST must match the case in onActivityResult.
            R.id.tr_image -> {
                //打开相册
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)// 主题样式
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .previewImage(false)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .minimumCompressSize(100)// 小于100K的图片不压缩
                    .freeStyleCropEnabled(true)// 裁剪框是否可以拉伸
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏
                    .circleDimmedLayer(true)// 是否圆形裁剪
                    .enableCrop(true)
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
            // EditActivity picks which field to edit from the "content" extra: "name", "nickname",
            // "editPassword" or "resetPhone".
            R.id.tr_name -> {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("content", "name")
                startActivity(intent)
            }
            R.id.tr_nickname -> {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("content", "nickname")
                startActivity(intent)
            }
            R.id.tr_password -> {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("content", "editPassword")
                startActivity(intent)
            }
            R.id.tr_phone -> {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("content", "resetPhone")
                startActivity(intent)
            }
            R.id.tr_area -> {
                XPopup.Builder(this)
                    .hasShadowBg(true)
                    .asCustom(
                        WheelPickerBottom(this).setListener(object : OnSelectListener {
                            @SuppressLint("SetTextI18n")
                            override fun onSelect(position: Int, text: String) {
                                // The picker text is expected as three space-separated parts,
                                // province, city and district, so "P C D" gives area[0] = "P",
                                // area[1] = "C" and area[2] = "D".
                                val area = text.split(" ")
                                findViewById<TextView>(R.id.tv_area).text =
                                    "${area[0]} ${area[1]} ${area[2]}"
                                // The whole picker text is sent to the view model; its outcome
                                // comes back through the serviceArea observer.
                                viewModel.setServiceArea(text)
                            }
                        })
                    )
                    .show()
            }
            R.id.tr_ali -> {
                // The loading popup stays up until the aliAuthInfo observer dismisses it.
                loadingView.show()
                viewModel.fetchAliAuthInfo()
            }
            R.id.tr_verified -> {
                val intent = Intent(this, VerifiedActivity::class.java)
                startActivity(intent)
            }
            R.id.tr_weChat -> {
                // The login result comes back as a String posted on EventBus and handled by
                // onEvent, not through onActivityResult.
                WxLogin.loginWx()
            }
        }
    }

    /**
     * Only RESULT_OK with CHOOSE_REQUEST is handled, so a cancelled selection changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    selectList.forEach {
                        // Cropping is enabled in onClick, so cutPath is expected; otherwise the
                        // compressed file path is used.
                        val path = if (it.isCut)
                            it.cutPath
                        else
                            it.compressPath
                        viewModel.uploadPic(path)
                        // The local file is shown at once and is replaced by the server URL when
                        // uploadResult reports success.
                        findViewById<NiceImageView>(R.id.iv_image).setImageBitmap(BitmapFactory.decodeFile(path))
                    }
                }
            }
        }
    }

    /**
     * Every String posted on the default EventBus reaches this method, because the subscription is
     * by type only. The string is treated as the WeChat auth code started by WxLogin.loginWx().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(code: String) {
        // The popup shown here is dismissed by the wxUserInfo observer once getWxUserInfo answers.
        loadingView.show()
        viewModel.getWxUserInfo(code)
    }
}
