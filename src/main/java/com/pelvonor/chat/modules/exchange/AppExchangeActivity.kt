/*
 * Hosts the bean exchange screen: start() launches it from any context, and onCreate inflates the
 * layout, titles the bar with the beans string and places one AppExchangeFragment in flContainer,
 * which does all loading and exchanging.
 */
package com.pelvonor.chat.modules.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.TitleBarLayout
import kotlinx.android.synthetic.main.activity_app_recharge.*

class AppExchangeActivity : BaseActivity(), TitleBarLayout.OnBarClickListener {

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AppExchangeActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must provide titleBar and flContainer, which initView reaches through the
        // synthetic view accessors.
        setContentView(R.layout.activity_app_recharge)
        initView()
    }

    private fun initView() {
        titleBar.setBarTitle(R.string.beans)
        titleBar.setOnBarClickListener(this)
        // Adds the exchange fragment unless one was restored into the container. commitAllowingStateLoss
        // does not throw if the activity state has already been saved.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flContainer, AppExchangeFragment.instance())
                .commitAllowingStateLoss()
        }

    }

    // Left empty, so tapping the bar's right text does nothing on this screen.
    override fun onBarRightTextClick() {
    }
}
