/*
 * Shows a real-name verification screen with a single image slot. Tapping iv_image opens
 * PictureSelector with request code CARD1, and onActivityResult previews the chosen file and sends
 * it to VerifiedViewModel for upload. The upload observer stores the returned URL in the field
 * named by the code in the result, and the verification observer closes the screen on success.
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
import com.valrizo.common.util.ToolbarHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory

import kotlinx.android.synthetic.main.activity_verified2.*

class VerifiedActivity2 : BaseActivity() {

    // Filled only by the upload observer, when a Success result carries the code CARD1.
    private var idCardImageUri1: String = "" //身份证正面
    private var idCardImageUri2: String = "" //身份证反面
    // Request codes compared with the code in onActivityResult and with the "code" entry of the
    // upload result.
    private val CARD1 = 2003
    private val CARD2 = 2004
    private lateinit var viewModel: VerifiedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified2)
        // Must be assigned before initViews, since the click handlers and the observers in
        // initData use the lateinit viewModel.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(
            VerifiedViewModel::class.java
        )
        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        // Hides the default title so the centred title added below is the only one, and shows the
        // up arrow handled in onOptionsItemSelected.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "实名认证", Color.BLACK, toolbar)

        btn_submit.setOnClickListener {
        }
        // Opens a single-image picker whose result comes back to onActivityResult under CARD1.
        iv_image.setOnClickListener {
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
        // Runs last, so the observers are attached once the views and the view model are set up.
        initData()
    }

    private fun initData() {
        viewModel.upload.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // The success payload is read as a map holding the URL under "data" and the
                    // request code under "code"; for example {"code": 2003, "data": "<url>"} fills
                    // idCardImageUri1.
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
                    // Only a successful verification closes the screen; a failure just shows its
                    // message.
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
            // The up arrow closes the screen, and the call still returns the superclass result.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored, so the previous preview and URL stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CARD1 -> {
                    // A cropped image is used through cutPath, otherwise the compressed copy. The
                    // path goes to uploadPic with CARD1 and is decoded at once for the preview,
                    // before the upload result arrives.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        if (media.isCut) {
                            viewModel.uploadPic(
                                media.cutPath,
                                requestCode
                            )
                            iv_image.setImageBitmap(
                                BitmapFactory.decodeFile(
                                    media.cutPath
                                )
                            )
                        } else {
                            viewModel.uploadPic(
                                media.compressPath,
                                requestCode
                            )
                            iv_image.setImageBitmap(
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
