/*
 * Lets the user pick one of two radio options and opens LoginActivity with a "type" extra of 1 or
 * 2 to match.
 */
package com.wl.rider.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioGroup
import com.valrizo.common.base.BaseActivity
import com.wl.rider.R

class ChooseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choose)
        findViewById<Button>(R.id.button).setOnClickListener {
            val intent = Intent(this,LoginActivity::class.java)
            // With nothing checked the id is -1, so no extra is added and LoginActivity falls back
            // to type 1.
            when(findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId){
                R.id.radioButton1 -> intent.putExtra("type",1)
                R.id.radioButton2 -> intent.putExtra("type",2)
            }
            startActivity(intent)
        }
    }
}
