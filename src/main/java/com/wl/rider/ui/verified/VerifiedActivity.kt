/*
 * Collects a rider's real name, ID card number and photos of both sides of the card, and submits
 * them through VerifiedViewModel. Tapping a card image opens PictureSelector with that side's
 * request code. onActivityResult shows the chosen picture at once and passes its path and the code
 * to uploadPic. The upload observer reads the code back from the result to decide which URL field
 * to fill. Submit calls verifiedIDCard only when both fields hold URLs and the number passes
 * IdCardUtil, and a successful verification closes the screen.
 */
package com.wl.rider.ui.verified

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.IdCardUtil
import com.valrizo.common.util.SPUtils
import com.valrizo.common.util.ToolbarHelper
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory

import kotlinx.android.synthetic.main.activity_verified.*

class VerifiedActivity : BaseActivity() {
    // Stays empty until the upload observer receives a Success whose code is CARD1; the submit
    // handler treats empty as "front not uploaded yet".
    private var idCardImageUri1: String = "" //身份证正面
    private var idCardImageUri2: String = "" //身份证反面
    // Passed to forResult and to uploadPic, and read back in onActivityResult and as the "code"
    // entry of the upload result; this is how the two images are kept apart.
    private val CARD1 = 2003
    private val CARD2 = 2004
    private lateinit var viewModel: VerifiedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        // Must run before initViews, because the lateinit viewModel is used by the click handlers
        // and by the observers registered in initData.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(
            VerifiedViewModel::class.java
        )
        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        // The default title is hidden so the centred title added below is the only one, and the up
        // arrow is routed to onOptionsItemSelected.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "实名认证", Color.BLACK, toolbar)
        // Checks run in a fixed order and stop at the first failure, so only one toast shows:
        // front, back, then the ID number. The image checks test the uploaded URLs, not the
        // previews, so a picture that is shown but whose upload has not yet succeeded still counts
        // as missing.
        btn_submit.setOnClickListener {
            if (idCardImageUri1.isEmpty()) {
                toast("请您上传身份证正面")
                return@setOnClickListener
            }
            if (idCardImageUri2.isEmpty()) {
                toast("请您上传身份证反面")
                return@setOnClickListener
            }
            if (!IdCardUtil.checkIdcard(et_cardNum.text.toString())) {
                toast("无效的证件号码，请重新输入！")
                return@setOnClickListener
            }
            viewModel.verifiedIDCard(
                et_name.text.toString(),
                et_cardNum.text.toString(),
                idCardImageUri1,
                idCardImageUri2
            )
        }
        // Both image views open the same picker setup; only the request code differs, CARD1 here
        // and CARD2 for iv_02.
        iv_01.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)    // 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选or单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(false)   // 是否可预览图片
                .isCamera(true)  // 是否显示拍照按钮
                .isZoomAnim(true)  // 图片列表点击 缩放效果 默认true
                .compress(true)  // 是否压缩
                .synOrAsy(true)  //同步orAsy
                .glideOverride(160, 160)  // glide 加载宽高，越小图片列表越流畅
                .freeStyleCropEnabled(true)
                .hideBottomControls(false)  // 是否显示uCrop工具栏，默认不显示
                .isCamera(true)  // 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .showCropFrame(false)     // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(100)  // 小于100kb的图片不压缩
                .forResult(CARD1)   //结果回调onActivityResult code
        }
        iv_02.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)    // 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选or单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(false)   // 是否可预览图片
                .isCamera(true)  // 是否显示拍照按钮
                .isZoomAnim(true)  // 图片列表点击 缩放效果 默认true
                .compress(true)  // 是否压缩
                .synOrAsy(true)  //同步orAsy
                .glideOverride(160, 160)  // glide 加载宽高，越小图片列表越流畅
                .freeStyleCropEnabled(true)
                .hideBottomControls(false)  // 是否显示uCrop工具栏，默认不显示
                .isCamera(true)  // 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .showCropFrame(false)     // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(100)  // 小于100kb的图片不压缩
                .forResult(CARD2)   //结果回调onActivityResult code
        }
        initData()
    }

    private fun initData() {
        val name = SPUtils.getInstance().getString("realName", "")
        val cardNum = SPUtils.getInstance().getString("cardNum", "")
        val card1 = SPUtils.getInstance().getString("card1", "")
        val card2 = SPUtils.getInstance().getString("card2", "")
        // Prefill happens only when a card number was saved. It fills the text fields and loads
        // the saved images, with a placeholder drawable if a load fails, but leaves
        // idCardImageUri1 and idCardImageUri2 empty, so both sides must still be picked and
        // uploaded before submitting.
        if (!cardNum.isNullOrEmpty()) {
            et_name.setText(name)
            et_cardNum.setText(cardNum)
            Glide.with(this)
                .load(card1)
                .error(R.drawable.vector_drawable_id_card_1)
                .into(iv_01)
            Glide.with(this)
                .load(card2)
                .error(R.drawable.vector_drawable_id_card_2)
                .into(iv_02)
        }
        viewModel.upload.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // The success payload is expected to be a map with the uploaded URL under
                    // "data" and the request code under "code"; for example {"code": 2004, "data":
                    // "<url>"} fills idCardImageUri2, and a code matching neither constant changes
                    // nothing.
                    val map = it.data as HashMap<String, Any>
                    val url = map["data"].toString()
                    val code = map["code"] as Int
                    when (code) {
                        CARD1 -> idCardImageUri1 = url
                        CARD2 -> idCardImageUri2 = url
                    }
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })

        viewModel.verified.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // Only a successful verification closes the screen; on failure the entered
                    // data stays for another try.
                    toast("认证成功！")
                    finish()
                }
                is Result.Failure -> {
                    toast(it.msg)
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, and the call still falls through to the superclass.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns without touching the preview or starting an upload.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CARD1 -> {
                    // In single-selection mode the list holds at most one entry. A cropped image
                    // is used through cutPath, otherwise the compressed copy. requestCode goes
                    // along so the upload result can be matched to this side.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        if (media.isCut) {
                            viewModel.uploadPic(
                                media.cutPath,
                                requestCode
                            )
                            // The preview is decoded from the local file right away, before the
                            // upload result arrives.
                            iv_01.setImageBitmap(
                                BitmapFactory.decodeFile(
                                    media.cutPath
                                )
                            )
                        } else {
                            viewModel.uploadPic(
                                media.compressPath,
                                requestCode
                            )
                            iv_01.setImageBitmap(
                                BitmapFactory.decodeFile(
                                    media.compressPath
                                )
                            )
                        }
                    }
                }
                // Same flow as CARD1, but for the back of the card and iv_02.
                CARD2 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        if (media.isCut) {
                            viewModel.uploadPic(
                                media.cutPath,
                                requestCode
                            )
                            iv_02.setImageBitmap(
                                BitmapFactory.decodeFile(
                                    media.cutPath
                                )
                            )
                        } else {
                            viewModel.uploadPic(
                                media.compressPath,
                                requestCode
                            )
                            iv_02.setImageBitmap(
                                BitmapFactory.decodeFile(
                                    media.compressPath
                                )
                            )
                        }
                    }
                }
            }
        }
    }

}
