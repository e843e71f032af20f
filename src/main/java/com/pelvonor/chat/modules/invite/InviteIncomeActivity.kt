/*
 * Shows two invite-income lists, anchor and recharge, in a ViewPager kept in step with a
 * two-button RadioGroup. Checking a button moves the pager, and selecting a page checks the
 * matching button and calls lazyLoad on that page's fragment. Both fragments get the same time
 * filter from the launching intent. Only the first is told to load once its view exists, so the
 * second loads when its page is first selected.
 */
package com.pelvonor.chat.modules.invite

import android.os.Bundle
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.modules.invite.adapter.InviteVpAdapter
import kotlinx.android.synthetic.main.activity_invite_income.*

class InviteIncomeActivity : BaseActivity() {
    // Time filter passed unchanged to both fragments; it falls back to "all" when the intent
    // carries no "time" extra.
    private val time by lazy {
        intent.getStringExtra("time") ?: "all"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_income)
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)

        // Buttons map to page indexes 0 and 1, and the false argument switches pages without a
        // scroll animation.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbAnchor -> {
                    viewPager.setCurrentItem(0, false)
                }
                R.id.rbRecharge -> {
                    viewPager.setCurrentItem(1, false)
                }
            }
        }

        val fragments = arrayListOf(
            InviteIncomeDetailFragment.newInstance(InviteIncomeDetailFragment.TYPE_ANCHOR, time, true), //主播
            InviteIncomeDetailFragment.newInstance(InviteIncomeDetailFragment.TYPE_RECHARGE, time, false)    //充值
        )
        val adapter = InviteVpAdapter(fragments, supportFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Indexes here must match the order of the fragments list above, with 0 for anchor and
            // 1 for recharge, because the same position is used to cast and load from
            // adapter.fragments.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        rbAnchor.isChecked = true
                    }
                    1 -> {
                        rbRecharge.isChecked = true
                    }
                }
                (adapter.fragments[position] as InviteIncomeDetailFragment).lazyLoad()
            }

        })
    }
}
