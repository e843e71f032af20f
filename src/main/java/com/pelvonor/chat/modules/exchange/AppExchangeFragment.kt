/*
 * Shows the user's balance and lets them exchange it through pages hosted in a view pager. Once
 * the view exists, initView sets up the balance ticker, the two tabs and a debounced exchange
 * button. initData then fetches the balance, the exchange switch, the payee info and the exchange
 * list in one request and parses them into ExchangeInfoData. bindData fills in the balance and
 * builds one or two AppExchangeBeansFragment pages. Later resumes re-fetch only the balance, and
 * the exchange button hands the action to whichever page is current, so vpAdapter must exist
 * before it is tapped.
 */
package com.pelvonor.chat.modules.exchange

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.NoScrollViewPager
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView

class AppExchangeFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun instance(): Fragment {
            return AppExchangeFragment()
        }
    }

    /**
     * Kept across view recreation, so onCreateView returns the same inflated tree instead of
     * inflating it again.
     */
    private var rootView: View? = null
    /**
     * True until the first onResume, which skips refreshMoney because initData already loads the
     * balance.
     */
    private var isInitIn = true
    private var exchangeInfoData: ExchangeInfoData? = null
    private lateinit var vpAdapter: IndexVpAdapter
    /**
     * Time in milliseconds of the last accepted exchange tap; starting at 0 lets the first tap
     * through.
     */
    private var buyClickAtTime: Long = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_app_exchange, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log("AppExchangeFragment onResume")
        if (!isInitIn) {
            refreshMoney()
        }
        isInitIn = false
    }

    private fun initData() {
        // Asks for four fields in one call, joined by '|', and the whole response is parsed into
        // ExchangeInfoData.
        val url = ApiUtils.getApiUserInfo("money|open_to_exchange|pay_to_user_info|money_exchange_data")
        val request = JsonObjectRequest(url, null,
            { response ->
                try {
                    // Parsing and binding run only when showErrorCode returns false; any exception
                    // from either is printed and dropped, leaving the screen unchanged.
                    if (!MySingleton.showErrorCode(context, response)) {
                        exchangeInfoData = JSON.parseObject(response.toString(), ExchangeInfoData::class.java)
                        bindData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        ) { error -> MySingleton.showVolleyError(context, error) }
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Re-reads only the balance and updates the ticker only when status is "ok"; other statuses
     * leave the screen as it is, and network errors are only printed.
     */
    fun refreshMoney() {
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("money"), null,
            { jsonObject ->
                if ("ok" == jsonObject.optString("status")) {
                    val money: String = jsonObject.optString("money")
                    OtherUtils.setNumberTxt(
                        view?.findViewById(R.id.tvMoney),
                        OtherUtils.format3Num(money)
                    )
                }
            }) { error: VolleyError -> error.printStackTrace() }
        MySingleton.getInstance().sendRequest(request)
    }

    private fun bindData() {
        OtherUtils.setNumberTxt(view?.findViewById(R.id.tvMoney), OtherUtils.format3Num(exchangeInfoData?.money))
        setupViewPager()

        // The exchange button and the content block become visible only after the data has been
        // bound.
        view?.findViewById<TextView>(R.id.btnExchange)!!.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llContent)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.btnExchange)!!.visibility = View.VISIBLE
    }

    private fun initView() {
        // Gives the ticker a numbers-only character list and applies the bundled condensed font
        // from assets before any value is set.
        view?.findViewById<TickerView>(R.id.tvMoney)!!.setCharacterLists(TickerUtils.provideNumberList())
        val typeface = Typeface.createFromAsset(context!!.assets, "DINCondensedBold.woff.ttf")
        view?.findViewById<TickerView>(R.id.tvMoney)!!.setTypeface(typeface)

        setClickListener()
        // Styles the "me" tab as selected, but no adapter is attached yet, so the page switch
        // inside updateTabState is skipped.
        updateTabState(true)

        view?.findViewById<NoScrollViewPager>(R.id.viewPager)!!.setNoScroll(true)
        view?.findViewById<TextView>(R.id.btnExchange)!!.setOnClickListener {
            // A tap counts only if at least 1500 ms have passed since the last counted tap. For
            // example, with taps at 1000 and 2000 ms, the second is ignored, while a tap at 2600
            // ms goes through.
            if (System.currentTimeMillis() - buyClickAtTime >= 1500L) {
                buyClickAtTime = System.currentTimeMillis()
                exchange()
            }
        }
    }

    private fun exchange() {
        // Takes the page at the pager's current index and casts it; every page built in
        // setupViewPager is an AppExchangeBeansFragment.
        val o: Any = vpAdapter.getFragments().get(view?.findViewById<NoScrollViewPager>(R.id.viewPager)?.currentItem!!);
        (o as AppExchangeBeansFragment).exchange()
    }

    /**
     * 设置 ViewPager
     */
    private fun setupViewPager() {
        // Without parsed data, no pages are built.
        val data = exchangeInfoData ?: return
        // Marks the first exchange item as selected before the pages are created; an empty list is
        // left as it is.
        if (data.moneyExchangeData.list.isNotEmpty()) {
            data.moneyExchangeData.list[0].isSelected = 1
        }
        // The first page, built with true, always exists; the second page, built with false, and
        // the tab row are added only when openToExchange is 1. Tab titles are empty strings, and
        // the visible labels come from tvRechargeMe and tvRechargeFriend.
        val fragments : MutableList<Fragment> = mutableListOf(AppExchangeBeansFragment.newInstance(true, data))
        val tabList : MutableList<CharSequence> = mutableListOf("")

        if (data.openToExchange == 1) {
            fragments.add(AppExchangeBeansFragment.newInstance(false, data))
            tabList.add("")
            view?.findViewById<ConstraintLayout>(R.id.clTab)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<ConstraintLayout>(R.id.clTab)!!.visibility = View.GONE
        }
        // Uses childFragmentManager, so the pages are managed by this fragment rather than by the
        // activity.
        vpAdapter = IndexVpAdapter(childFragmentManager, fragments, tabList)

        view?.findViewById<NoScrollViewPager>(R.id.viewPager)!!.adapter = vpAdapter
    }

    /**
     * Each tab's label and its indicator select the same tab, so tapping either one has the same
     * effect.
     */
    private fun setClickListener() {
        view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setOnClickListener {
            updateTabState(true)
        }
        view?.findViewById<View>(R.id.indicatorMe)!!.setOnClickListener {
            updateTabState(true)
        }
        view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setOnClickListener {
            updateTabState(false)
        }
        view?.findViewById<View>(R.id.indicatorFriend)!!.setOnClickListener {
            updateTabState(false)
        }
    }

    /**
     * 更新标签状态
     *
     * @param isRechargeMe 是否选中"我"的充值
     */
    private fun updateTabState(isRechargeMe: Boolean) {
        // The selected tab gets 16sp bold text in the main colour with its indicator shown; the
        // other tab gets 15sp regular text in the description colour with its indicator gone.
        if (isRechargeMe) {
            // === 选中"我"的充值 ===
            // 设置 TextView 字体大小为 16sp
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // 设置字体为加粗
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTypeface(Typeface.DEFAULT_BOLD)
            // 设置字体颜色为主色调
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTextColor(
                ContextCompat.getColor(context!!, R.color.gala_main_color)
            )

            view?.findViewById<View>(R.id.indicatorMe)!!.visibility = View.VISIBLE

            // 设置"好友的充值" TextView 为次级状态
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTypeface(Typeface.DEFAULT)
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTextColor(
                ContextCompat.getColor(context!!, R.color.gala_desc_color)
            )

            // 隐藏"好友的充值"指示条
            view?.findViewById<View>(R.id.indicatorFriend)!!.visibility = View.GONE

            // 切换到第一个 Fragment
            val viewPager = view?.findViewById<NoScrollViewPager>(R.id.viewPager)
            // childCount counts the views the pager has added, not the adapter's pages, so before
            // any page is attached this check skips the switch; false turns off the scroll
            // animation.
            if (viewPager!!.childCount > 0) {
                viewPager.setCurrentItem(0, false)
            }
        } else {
            // === 选中"好友的充值" ===
            // 设置"我的充值" TextView 为次级状态
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTypeface(Typeface.DEFAULT)
            view?.findViewById<TextView>(R.id.tvRechargeMe)!!.setTextColor(
                ContextCompat.getColor(context!!, R.color.gala_desc_color)
            )

            view?.findViewById<View>(R.id.indicatorMe)!!.visibility = View.GONE

            // 设置"好友的充值" TextView 为主要状态
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTypeface(Typeface.DEFAULT_BOLD)
            view?.findViewById<TextView>(R.id.tvRechargeFriend)!!.setTextColor(
                ContextCompat.getColor(context!!, R.color.gala_main_color)
            )

            view?.findViewById<View>(R.id.indicatorFriend)!!.visibility = View.VISIBLE

            // 切换到第二个 Fragment
            val viewPager = view?.findViewById<NoScrollViewPager>(R.id.viewPager)
            // A second page exists only when openToExchange was 1; with a single child the switch
            // is skipped but the tabs are still restyled.
            if (viewPager!!.childCount > 1) {
                viewPager.setCurrentItem(1, false)
            }
        }
    }

}
