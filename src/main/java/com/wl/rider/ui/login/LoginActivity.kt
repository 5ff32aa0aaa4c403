/*
 * Runs sign-in and registration inside a navigation host, driven by an optional "type" extra.
 * onCreate reads the type and may hide the two tab labels. With a cached token and type 1, it
 * forwards to MainActivity and finishes. Type 2 goes straight to fragment_login2. Otherwise the
 * two labels act as tabs, where the bold one marks the current page and tapping the other restyles
 * both and navigates. Back presses reset the styling to the login tab.
 */
package com.wl.rider.ui.login

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.cache.ACache
import com.wl.rider.R
import com.wl.rider.ui.main.MainActivity
import com.wl.rider.wxapi.WxLogin

class LoginActivity : BaseActivity() {

    /**
     * Stays 1 when the intent has no "type" extra.
     */
    private var type = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxLogin.initWx(this)
        setContentView(R.layout.user_activity_login)
        intent?.let {
            val bundle = it.extras
            // Without extras the labels keep their layout visibility and type stays 1.
            bundle?.let {
                type = bundle.getInt("type", 1)
                if (type == 2) {
                    findViewById<TextView>(R.id.tv_login).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_register).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_login).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_register).visibility = View.VISIBLE
                }
            }
        }

        // Only type 1 skips ahead. With a cached token and type 2, the login screen still shows.
        if (!ACache.get(cacheDir).getAsString("token").isNullOrEmpty() && type == 1) {
            Intent(this,MainActivity::class.java).apply {
                startActivity(this)
            }
            // finish() does not return from onCreate, so initView below still runs.
            finish()
        }
        initView()
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val navController = findNavController(R.id.nav_host)
        // In this branch no tab listeners are set; the labels were already made invisible in
        // onCreate.
        if (type == 2) {
            navController.navigate(R.id.fragment_login2)
        } else {
            findViewById<TextView>(R.id.tv_register).setOnClickListener {
                // Bold type marks the selected tab. Tapping the tab that is already selected
                // returns early, so the same navigation is not pushed twice.
                if (findViewById<TextView>(R.id.tv_register).typeface.isBold) {
                    return@setOnClickListener
                }
                // Selected style is 32sp, dark and bold; unselected is 24sp, grey and normal.
                findViewById<TextView>(R.id.tv_register).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                findViewById<TextView>(R.id.tv_register).setTextColor(Color.parseColor("#FF101010"))
                findViewById<TextView>(R.id.tv_register).typeface = Typeface.DEFAULT_BOLD

                findViewById<TextView>(R.id.tv_login).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                findViewById<TextView>(R.id.tv_login).setTextColor(Color.parseColor("#FFCCCCCC"))
                findViewById<TextView>(R.id.tv_login).typeface = Typeface.DEFAULT
                navController.navigate(R.id.action_fragment_login_to_fragment_register)
            }
            findViewById<TextView>(R.id.tv_login).setOnClickListener {
                if (findViewById<TextView>(R.id.tv_login).typeface.isBold) {
                    return@setOnClickListener
                }
                findViewById<TextView>(R.id.tv_login).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                findViewById<TextView>(R.id.tv_login).setTextColor(Color.parseColor("#FF101010"))
                findViewById<TextView>(R.id.tv_login).typeface = Typeface.DEFAULT_BOLD

                findViewById<TextView>(R.id.tv_register).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    24f
                )
                findViewById<TextView>(R.id.tv_register).setTextColor(Color.parseColor("#FFCCCCCC"))
                findViewById<TextView>(R.id.tv_register).typeface = Typeface.DEFAULT
                if (navController.currentDestination?.id != R.id.action_fragment_register_to_fragment_login) {
                    navController.navigate(R.id.action_fragment_register_to_fragment_login)
                }

            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed so the tab styling reset runs here
        // too.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * After every back press, whatever the destination, login is styled as selected and register
     * as not, so the bold check in initView treats login as the current tab.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<TextView>(R.id.tv_login).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        findViewById<TextView>(R.id.tv_login).setTextColor(Color.parseColor("#FF101010"))
        findViewById<TextView>(R.id.tv_login).typeface = Typeface.DEFAULT_BOLD

        findViewById<TextView>(R.id.tv_register).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        findViewById<TextView>(R.id.tv_register).setTextColor(Color.parseColor("#FFCCCCCC"))
        findViewById<TextView>(R.id.tv_register).typeface = Typeface.DEFAULT

    }
}
