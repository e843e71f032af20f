/*
 * Opens the recharge screen with an entry source. The "from" extra set by start() goes into the
 * single AppRechargeFragment added to flContainer, and title bar clicks go to this activity.
 */
package com.pelvonor.chat.modules.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import kotlinx.android.synthetic.main.activity_app_recharge.*

/**
 * 充值页: hosts AppRechargeFragment; "from" tells the server where the recharge was opened.
 */
class AppRechargeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, from: String) {
            // A null context makes start() return without doing anything, so callers may pass a
            // context that could be null.
            context ?: return
            context.startActivity(Intent(context, AppRechargeActivity::class.java).putExtra("from", from))
        }

        @JvmStatic
        fun start(context: Context?, from: Int) {
            // The number becomes its decimal string, for example 3 becomes "3", so both overloads
            // put the same kind of extra.
            start(context, from.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_recharge)
        titleBar.setBarTitle(R.string.recharge)
        titleBar.setOnBarClickListener(this)
        // The fragment is added only on a fresh create. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flContainer, AppRechargeFragment.instance(intent.getStringExtra("from") ?: ""))
                .commitAllowingStateLoss()
        }
    }
}
