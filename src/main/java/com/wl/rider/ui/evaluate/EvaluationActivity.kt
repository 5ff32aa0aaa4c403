/*
 * Shows the rider's weekly evaluation: avatar, nickname, star rating and comment list. onCreate
 * sets the layout, builds the EvaluationViewModel through ViewModelFactory and then calls
 * initViews. initViews creates the loading popup and toolbar before initData uses them. initData
 * fills in the profile from stored preferences, shows the loader, requests the evaluation and
 * renders the JSON result when it arrives.
 */
package com.wl.rider.ui.evaluate

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.SPUtils
import com.valrizo.common.util.ToolbarHelper
import com.valrizo.common.widget.NiceImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.wl.rider.R
import com.wl.rider.bean.CommentBean
import com.wl.rider.factory.ViewModelFactory

class EvaluationActivity : BaseActivity() {
    private lateinit var viewModel: EvaluationViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation)
        // The ViewModel must exist before initViews runs, because initData calls it.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(EvaluationViewModel::class.java)
        initViews()
    }

    /**
     * Assigned in initViews; using it before then throws, because it is lateinit.
     */
    private lateinit var loadingView: LoadingPopupView

    private fun initViews() {
        loadingView = XPopup.Builder(this).asLoading()
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarHelper.addMiddleTitle(this, "我的周评", Color.BLACK, toolbar)
        initData()
    }

    private fun initData() {
        val sp = SPUtils.getInstance()
        // Both values are read from local preferences, not from the network.
        val headImage = sp.getString("headImage")
        val nickName = sp.getString("nickName")
        // If headImage is missing or fails to load, the default avatar is shown.
        Glide.with(this).load(headImage).error(R.drawable.user_ic_center_user_default)
                .placeholder(R.drawable.user_ic_center_user_default)
                .into(findViewById<NiceImageView>(R.id.iv_image))

        // An empty or missing nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(nickName)) {
            findViewById<TextView>(R.id.tv_name).text = nickName
        }

        loadingView.show()
        viewModel.getEvaluation()
        // The evaluation is requested before observing, and LiveData still hands the latest value
        // to an observer when it becomes active.
        viewModel.evaluation.observe(this, object : Observer<Result<String>> {
            override fun onChanged(result: Result<String>?) {
                // The loader is dismissed for every delivered value, including a null one, which
                // matches neither branch.
                loadingView.dismiss()
                when (result) {
                    is Result.Success -> {
                        // The JSON string in data is parsed into a CommentBean.
                        val commentBean = Gson().fromJson(result.data, CommentBean::class.java)
                        // The rating is set from commentValue converted to a Float.
                        findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = commentBean.commentValue.toFloat()
                        val stringBuilder = StringBuilder()
                        if (commentBean.commentList.isNotEmpty()) {
                            for (comment in commentBean.commentList) {
                                // Each comment is followed by a newline, so ["a","b"] becomes
                                // "a\nb\n".
                                stringBuilder.append(comment).append("\n")
                            }
                            // The text is set only when there are comments; an empty list leaves
                            // tv_content as it was.
                            findViewById<TextView>(R.id.tv_content).text = stringBuilder;
                        }
                    }
                    is Result.Failure -> {
                        toast(result.msg)
                    }
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts like the back button, and super is still called
            // afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
