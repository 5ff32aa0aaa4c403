/*
 * Hosts one edit screen in a single container, chosen by initData from the launching intent's
 * "content" extra. onCreate sets the layout and toolbar before initData runs, and addFragment puts
 * each screen on the back stack under its class name. onBackPressed pops only when more than one
 * entry exists; otherwise it finishes the activity.
 */
package com.wl.rider.ui.info.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.valrizo.common.util.ToolbarHelper
import com.wl.rider.R

class EditActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_edit)
        initViews()
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.id_toolbar))
        if (null != supportActionBar) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        initData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so it follows the same pop-or-finish
        // rule as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setTitle(title: CharSequence?) {
        // Fragments assign the activity title in onResume, and the default title is turned off in
        // initViews, so this override is where the text is handed to ToolbarHelper with the
        // toolbar.
        super.setTitle(title)
        ToolbarHelper.addMiddleTitle(this, title, findViewById<Toolbar>(R.id.id_toolbar))
    }

    private fun initData() {
        intent?.also {
            // A missing or unknown value adds no fragment and leaves the container empty.
            when (it.getStringExtra("content")) {
                "nickname" -> addFragment(NicknameFragment())
                //修改真实姓名
                "name" -> addFragment(NicknameFragment.newInstance("真实姓名"))
                //修改密码
                "editPassword" -> addFragment(EditPasswordFragment())
                "resetPhone" -> addFragment(ResetPhoneFragment())

            }
        }
    }

    private fun addFragment(fragment: Fragment) {
        val fragments = supportFragmentManager.fragments
        if (fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.id_container, fragment)
                .addToBackStack(fragment::class.java.simpleName)
                .commit()
        } else {
            // Skip when the same fragment type is already on top
            if (!TextUtils.equals(
                    fragment::class.java.simpleName,
                    fragments[fragments.size - 1]::class.java.simpleName
                )
            ) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.id_container, fragment)
                    .addToBackStack(fragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    override fun onBackPressed() {
        // With a single screen the count is 1, because addFragment puts even the first fragment on
        // the back stack. Popping it would leave an empty container, so the activity finishes
        // instead.
        if (supportFragmentManager.backStackEntryCount > 1)
            supportFragmentManager.popBackStack()
        else {
            finish()
            super.onBackPressed()
        }
    }

}
