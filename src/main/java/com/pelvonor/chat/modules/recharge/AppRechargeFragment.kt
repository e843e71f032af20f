/*
 * Builds a recharge screen that shows the user's coin balance and a pager with two
 * AppRechargeCoinsFragment pages: one for topping up oneself and one for a friend. onViewCreated
 * styles the views and sends one request for the balance, the pay options and friend info. The
 * response is parsed into payInfoData, and bindData turns it into the balance text and the pager
 * before showing the content and the pay button. Later resumes re-fetch only the balance. A pay
 * click must pass a click debounce and the agreement checkbox, then the purchase goes to whichever
 * page is current.
 */
package com.pelvonor.chat.modules.recharge

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.chrome.AppChromeActivity
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.PopConfirmView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter
import com.pelvonor.chat.modules.me.FairyTicketDetailActivity
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.robinhood.ticker.TickerUtils
import kotlinx.android.synthetic.main.fragment_app_recharge.*

/**
 * 充值
 */
class AppRechargeFragment : BaseFragment() {

    // Kept across view recreation so the same inflated layout is returned, while initView and
    // initData still run again on every onViewCreated.
    private var rootView: View? = null
    // Sent as created_in in the initial request. A missing argument becomes the text "null"
    // because toString is called on a nullable String.
    private var from: String = ""
    // True until the first onResume, which skips the balance refresh because initData already
    // loads the balance.
    private var isInitIn = true
    private var payInfoData: PayInfoData? = null
    // Time in milliseconds of the last accepted pay click. Ignored clicks do not update it.
    private var buyClickAtTime = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_recharge, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        from = arguments?.getString("from").toString()
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log("AppRechargeFragment onResume")
        // 不是首次进入的时候，刷新余额
        if (!isInitIn) {
            refreshCoins()
        }
        isInitIn = false
    }

    private fun setupViewPager() {
        payInfoData ?: return
        val payDataSize = payInfoData!!.payIndex.payList.size
        // Marks a default pay method when the server selected none. selectPayType ends as the last
        // index whose id matches the saved method type, or 0 if none matches. For example, with
        // three options, none selected and the saved type equal to the id at index 2, index 2 is
        // marked. An empty list marks nothing.
        var hasSelect = false
        var selectPayType = 0
        if (payDataSize > 0) {
            for (index in (0 until payDataSize)) {
                if (payInfoData!!.payIndex.payList[index].isSelected == 1) {
                    hasSelect = true
                }
                // 没有选中项时默认选中上次使用的支付方式
                if (payInfoData!!.payIndex.payList[index].id == AppPreferenceManager.getInstance()
                        .getLastRechargePayMethodType()
                ) {
                    selectPayType = index
                }
            }
        }
        if (!hasSelect) {
            if (payInfoData!!.payIndex.payList.size > 0) {
                payInfoData!!.payIndex.payList[selectPayType].isSelected = 1
            }
        }

        // The selection is set before the pages are built, so both pages receive payInfoData with
        // it. Page order fixes currentItem 0 as self and 1 as friend, which buy and updateTabState
        // rely on.
        val fragments = mutableListOf<Fragment>(
            AppRechargeCoinsFragment.newInstance(true, payInfoData!!),  // 为自己充值
            AppRechargeCoinsFragment.newInstance(false, payInfoData!!)   // 为朋友充值
        )
        val titles = mutableListOf("", "")
        vpAdapter = IndexVpAdapter(childFragmentManager, fragments, titles)
        viewPager.adapter = vpAdapter
    }

    // Assigned only in setupViewPager. buy reads it, and the pay button is made visible only in
    // bindData, after this has been set.
    private lateinit var vpAdapter: IndexVpAdapter
    // Re-fetches just the balance. A status other than "ok" leaves the old text in place, and
    // network errors are only printed, with no dialog.
    private fun refreshCoins() {
        val request = JsonObjectRequest(
            ApiUtils.getApiUserInfo("coins"), null,
            { response ->
                if ("ok" == response.optString("status")) {
                    val coins = response.optString("coins")
                    // 设置余额
                    OtherUtils.setNumberTxt(this.tvMoney, OtherUtils.format3Num(coins))
                }
            }) { e -> e.printStackTrace() }
        MySingleton.getInstance().sendRequest(request)
    }

    private fun initData() {
        // One call asks for the balance, the pay options and the friend-payment info, and tags it
        // with the screen's origin.
        val url = ApiUtils.getApiUserInfo("coins|pay_index|pay_to_user_info&created_in_action=page&created_in=" + from)
        val request = JsonObjectRequest(
            url, null,
            { response ->
                try {
                    // When showErrorCode reports an error, nothing is bound. A parse exception is
                    // reported as an error, and the content and pay button stay hidden.
                    if (!MySingleton.showErrorCode(context, response)) {
                        payInfoData = JSON.parseObject(response.toString(), PayInfoData::class.java)
                    } else {
                        return@JsonObjectRequest
                    }
                    // Runs inside the try, so a failure while binding is also shown as a Volley
                    // error.
                    bindData()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MySingleton.showVolleyError(context, VolleyError(e))
                }
            }) { error -> MySingleton.showVolleyError(context, error) }
        MySingleton.getInstance().sendRequest(request)
    }

    private fun bindData() {
        // 设置余额
        OtherUtils.setNumberTxt(this.tvMoney, OtherUtils.format3Num(payInfoData?.coins))
        setupViewPager()
        btnPay.visibility = View.VISIBLE
        llContent.visibility = View.VISIBLE

    }

    private fun initView() {
        // Gives the ticker view the digit set it animates through when the balance changes.
        tvMoney.setCharacterLists(TickerUtils.provideNumberList())
        // Loaded from the APK assets; createFromAsset throws if the file is absent.
        val typeface = Typeface.createFromAsset(
            context!!.assets,
            "DINCondensedBold.woff.ttf"
        )
        tvMoney.setTypeface(typeface)
        setClickListener()

        // Runs before any adapter is set, so childCount is 0 and only the tab styling changes. The
        // pager starts on page 0 anyway.
        updateTabState(true)

        // 禁用里面的两个viewpager左右滑动
        viewPager.setNoScroll(true)

        // 去充值
        btnPay.setOnClickListener {
            // Clicks within 1500 ms of the last accepted one are dropped. A click at 0 ms is
            // accepted, one at 1000 ms is ignored, and one at 1600 ms is accepted.
            if (System.currentTimeMillis() - buyClickAtTime < 1500) return@setOnClickListener
            buyClickAtTime = System.currentTimeMillis()
            if (checkAgreement()) buy()
        }

        // 协议
        val str = getString(R.string.recharge_agreement)
        val spannableString = SpannableString(str)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AppChromeActivity.showWebView(
                    context,
                    "充值协议",
                    ApiUtils.getApiUserAgreementPay()
                )
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#707070")
            }
        }
        // The link covers index 8 to the end of the string resource, so that text must be at least
        // 8 characters long or setSpan throws.
        spannableString.setSpan(clickableSpan, 8, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.text = spannableString
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops LinkMovementMethod from tinting the link when it is
        // tapped.
        tvAgreement.highlightColor = Color.TRANSPARENT

        // 点击文字使checkbox变化
        tvAgreement.setOnLongClickListener { true }
        tvAgreement.setOnClickListener { cbAgreement.isChecked = !cbAgreement.isChecked }

        // 充值明细
        tvDetail.setOnClickListener {
            var intent = Intent(context, FairyTicketDetailActivity::class.java)
            intent.putExtra("detail_type", "diamond_type")
            startActivity(intent)
        }
    }

    // Returns true only when the box is already ticked. Otherwise it shows a confirm popup and
    // returns false. The popup's yes button ticks the box and calls buy directly, so that path
    // skips the 1500 ms debounce.
    private fun checkAgreement(): Boolean {
        if (!cbAgreement.isChecked) {
            val str = "请确认已阅读并同意《用户充值协议》"
            val spannableString = SpannableString(str)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AppChromeActivity.showWebView(
                        context,
                        "充值协议",
                        ApiUtils.getApiUserAgreementPay()
                    )
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = Color.parseColor("#707070")
                }
            }
            // Index 9 is the opening bracket of the title, so the link covers the bracketed
            // agreement name.
            spannableString.setSpan(
                clickableSpan,
                9,
                str.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setText(spannableString)
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.has_read_and_agree))
                .setYesClickListener {
                    cbAgreement.isChecked = true
                    buy()
                }
                .show(context)
            return false
        }
        return true
    }

    // Hands the purchase to the visible page: currentItem 0 buys for self and 1 buys for a friend.
    // The cast holds because setupViewPager fills the adapter only with AppRechargeCoinsFragment
    // pages.
    private fun buy() {
        (vpAdapter.fragments[viewPager.currentItem] as AppRechargeCoinsFragment).buy()
    }

    // The text label and the indicator of each tab both switch to that tab.
    private fun setClickListener() {
        tvRechargeMe.setOnClickListener {
            updateTabState(true)
        }
        indicatorMe.setOnClickListener {
            updateTabState(true)
        }

        tvRechargeFriend.setOnClickListener {
            updateTabState(false)
        }

        indicatorFriend.setOnClickListener {
            updateTabState(false)
        }
    }

    // Restyles both tabs: the chosen one becomes 16 sp bold in the main color with its indicator
    // shown, and the other becomes 15 sp regular in the desc color with its indicator gone. It
    // then jumps to the matching page without animation.
    private fun updateTabState(isForSelf: Boolean) {
        if (isForSelf) {
            // 选中“为自己充值”
            tvRechargeMe.setTextSize(Dimension.SP, 16.0F)
            tvRechargeMe.setTypeface(Typeface.DEFAULT_BOLD)
            tvRechargeMe.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gala_main_color
                )
            )
            indicatorMe.visibility = View.VISIBLE

            // 置灰“为朋友充值”
            tvRechargeFriend.setTextSize(Dimension.SP, 15.0F)
            tvRechargeFriend.setTypeface(Typeface.DEFAULT)
            tvRechargeFriend.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gala_desc_color
                )
            )
            indicatorFriend.visibility = View.GONE

            // 显示对应的Fragment
            if (viewPager.childCount > 0) {
                viewPager.setCurrentItem(0, false) // 显示第一个Fragment
            }
        } else {
            // 置灰“为自己充值”
            tvRechargeMe.setTextSize(Dimension.SP, 15.0F)
            tvRechargeMe.setTypeface(Typeface.DEFAULT)
            tvRechargeMe.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gala_desc_color
                )
            )
            indicatorMe.visibility = View.GONE

            // 选中“为朋友充值”
            tvRechargeFriend.setTextSize(Dimension.SP, 16.0F)
            tvRechargeFriend.setTypeface(Typeface.DEFAULT_BOLD)
            tvRechargeFriend.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gala_main_color
                )
            )
            indicatorFriend.visibility = View.VISIBLE

            // 显示对应的Fragment
            if (viewPager.childCount > 1) {
                viewPager.setCurrentItem(1, false) // 显示第二个Fragment
            }
        }
    }

    companion object {
        @JvmStatic
        fun instance(payCreatedIn: String): Fragment {
            // Stores the origin under "from", which onViewCreated reads and initData sends as
            // created_in.
            val fragment = AppRechargeFragment()
            fragment.arguments = bundleOf("from" to payCreatedIn)
            return fragment
        }
    }
}
