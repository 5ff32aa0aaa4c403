/*
 * Hosts one of three account screens chosen by the "content" intent extra, and stacks later
 * screens on the fragment back stack. Both onCreate and onNewIntent lead to initData, which maps
 * the extra to a fragment and passes it to addFragment. addFragment skips a fragment whose class
 * matches the last one already added. Back and up pop the stack until one entry remains, then
 * finish the activity.
 */
package com.wl.rider.ui.bind

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.valrizo.common.base.BaseActivity
import com.wl.rider.R

class BindingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_binding)
        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        initData()
    }

    /**
     * A missing extra, or a value other than "bind", "setPwd" or "fast", adds nothing and leaves
     * the container empty.
     */
    private fun initData() {
        if (intent != null) {
            val content = intent.getStringExtra("content")
            if (content != null) {
                when (content) {
                    "bind" -> addFragment(BindingFragment())
                    "setPwd" -> addFragment(SetPasswordFragment())
                    "fast" -> addFragment(FastLoginFragment())
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must run before initData so that it reads the new extras and not the ones the
        // activity was created with.
        setIntent(intent)
        initData()
    }

    /**
     * Every added fragment goes on the back stack under its class name, so onBackPressed can count
     * entries.
     */
    private fun addFragment(fragment: Fragment) {
        val fragments = supportFragmentManager.fragments
        if (fragments.isEmpty()) {
            //首选fragment
            supportFragmentManager.beginTransaction().replace(R.id.id_container, fragment)
                .addToBackStack(fragment.javaClass.simpleName).commit()
        } else {
            // This check blocks stacking the same screen twice in a row. For example, a second
            // "bind" intent while BindingFragment is on top is ignored, but "setPwd" after "bind"
            // is pushed.
            if (
            !TextUtils.equals(
                fragment.javaClass.simpleName,
                fragments[fragments.size - 1].javaClass.simpleName
            )
            ) {
                supportFragmentManager.beginTransaction().replace(R.id.id_container, fragment)
                    .addToBackStack(fragment.javaClass.simpleName).commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Popping stops at one entry and finishing takes its place, so the first screen is never
        // popped into an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * This public entry pushes SetPasswordFragment through the same duplicate check as the intent
     * path.
     */
    fun setPassword() {
        addFragment(SetPasswordFragment())
    }

}
