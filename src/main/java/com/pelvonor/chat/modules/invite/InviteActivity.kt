/*
 * Shows a user's invitation profile. onCreate wires the title bar, tab clicks and page listener,
 * shows a loading state, then requests user info. A successful response is parsed into data, and
 * bindData fills the header and builds the pager. The pager has three pages, or two when the user
 * has invitees but an empty inviteLv0List, and isShowBindMaster tells the layouts apart by page
 * count so that tab clicks and page changes map positions to tabs. Sharing, copying, the poster
 * and the rules all read data and do nothing while it is null.
 */
package com.pelvonor.chat.modules.invite

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.chrome.AppChromeActivity
import com.pelvonor.chat.common.share.GalaShareDialog
import com.pelvonor.chat.customview.PopConfirmView
import com.pelvonor.chat.customview.dialog.InviteRuleDialog
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.invite.adapter.InviteVpAdapter
import com.pelvonor.chat.modules.invite.model.InviteResponse
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_invite.*

const val VIEW_PAGER_INVITER_INVITE = 0
/**
 * Tab identities used by selectTab; in the two-page layout pager positions shift down by one, so
 * these match pager positions only in the three-page layout.
 */
const val VIEW_PAGER_INVITER_FRIEND1 = 1
const val VIEW_PAGER_INVITER_FRIEND2 = 2

class InviteActivity : BaseActivity() {

    /**
     * Stays null until a request succeeds; setupViewPager reads this field rather than bindData's
     * argument, so it must be assigned before bindData runs.
     */
    private var data: InviteResponse? = null
    /**
     * Assigned only in setupViewPager after a successful response, and read by isShowBindMaster
     * and onPageSelected.
     */
    private lateinit var adapter: InviteVpAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)

        // Listeners are wired before the request is sent; the loading view stays until a response
        // or error callback replaces it.
        initView()
        statusView.showLoading()
        requestData()
    }

    private fun bindData(result: InviteResponse) {

        sdvAvatar.setImageURI(OtherUtils.getFileUrl(result.avatar))
        tvName.text = result.nickName
        // For example, level 2 shows "LV2"; level 0 also gets its own background below.
        tvLevel.text = "LV${result.inviterData.inviteLevel}"

        if (result.inviterData.inviteLevel == 0) {
            tvLevel.setBackgroundResource(R.drawable.invite_level_0_bg)
        } else {
            tvLevel.setBackgroundResource(R.drawable.invite_level_bg)
        }
        tvMyInviteCode.text = result.invitationCode
        tvTotalIncome.text = OtherUtils.format3Num(result.inviterData.sumMoney.toString())
        tvYesterdayIncome.text = OtherUtils.format3Num(result.inviterData.yesterdayMoney.toString())
        tvFriend1.text = String.format(getString(R.string.apprentice_title), result.inviterNum)
        tvFriend2.text = String.format(getString(R.string.apprentice2_title), result.inviterLv2Num)

        // Builds the pages from data, which must already hold this result.
        setupViewPager()

        clContentContainer.visibility = View.VISIBLE
        // The popup is shown only when there is next-level text, and it is positioned after layout
        // in showLevelPop.
        if (result.inviterData.nextLevelText.isEmpty()) {
            // 没有下一级的升级说明时，不显示升级提示
            flLevelPop.visibility = View.GONE
        } else {
            showLevelPop()
            tvNeedDesc.text = result.inviterData.nextLevelText
        }
    }

    private fun requestData() {
        val request = JsonObjectRequest(
            ApiUtils.getApiUserInfo("invite_banner_url|avatar|nickname|invitation_code|inviter_lv2_num|inviter_num|inviter_data|invite_rule|invite_lv0_list|share_info&type=invite"),
            null,
            { response ->
                statusView.hide()
                // When showErrorCode returns true, the error status is shown; otherwise the body
                // is parsed and bound.
                if (!MySingleton.showErrorCode(this, response)) {
                    data = JSON.parseObject(response.toString(), InviteResponse::class.java)
                    // If parsing yields null, nothing is bound and the content container stays
                    // hidden.
                    data?.let {
                        bindData(it)
                    }
                } else {
                    statusView.showErrorStatus()
                }
            },
            { error ->
                statusView.showErrorStatus()
                MySingleton.showVolleyError(this, error)
            })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun initView() {
        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(R.string.invite_title)
        titleBar.showBarRightText(true)
        titleBar.setBarRightText(getString(R.string.rules))
        titleBar.setRightTextColor(R.color.common_black)

        // 设置点击事件，点击时切换 ViewPager 的页面
        llInviter.setOnClickListener { viewPager.setCurrentItem(VIEW_PAGER_INVITER_INVITE, false) }
        // With three pages Friend1 is page 1 and Friend2 is page 2; with two pages they are pages
        // 0 and 1.
        llFriend1.setOnClickListener { viewPager.setCurrentItem(if (isShowBindMaster()) 1 else 0, false) }
        llFriend2.setOnClickListener { viewPager.setCurrentItem(if (isShowBindMaster()) 2 else 1, false) }

        // The limit is above the page count, so every fragment stays alive once created.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // 切换ViewPager时，关闭软键盘
                try{
                    // Any exception from hiding the keyboard is ignored so the tab update below
                    // still runs.
                    OtherUtils.hideSoftInputFromWindow(tvInviteCopy)
                }catch (e: Exception) {
                }

                // Example: with two pages, position 0 runs showApprenticeFragment and position 1
                // selects the Friend2 tab; with three pages, position 1 runs
                // showApprenticeFragment.
                when (position) {
                    VIEW_PAGER_INVITER_INVITE -> if (isShowBindMaster()) selectTab(VIEW_PAGER_INVITER_INVITE) else showApprenticeFragment()
                    VIEW_PAGER_INVITER_FRIEND1 -> if (isShowBindMaster()) showApprenticeFragment() else selectTab(VIEW_PAGER_INVITER_FRIEND2)
                    VIEW_PAGER_INVITER_FRIEND2 -> selectTab(VIEW_PAGER_INVITER_FRIEND2)
                }

                // 将fragment 设置为可见，并加载数据
                if (position > 0) {
                    // Only positions above 0 are lazily loaded by this listener; the page at
                    // position 0 never gets lazyLoad from here.
                    val fragment = adapter.fragments[position] as InvitedFragment
                    fragment.lazyLoad()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        setClickListener()
    }

    /**
     * Marks one container and its label as selected and clears the other two; any other value
     * changes nothing.
     */
    private fun selectTab(position: Int) {
        when (position) {
            VIEW_PAGER_INVITER_INVITE -> {
                llInviter.isSelected = true
                llFriend1.isSelected = false
                llFriend2.isSelected = false
                tvInviter.isSelected = true
                tvFriend1.isSelected = false
                tvFriend2.isSelected = false
            }
            VIEW_PAGER_INVITER_FRIEND1 -> {
                llInviter.isSelected = false
                llFriend1.isSelected = true
                llFriend2.isSelected = false
                tvInviter.isSelected = false
                tvFriend1.isSelected = true
                tvFriend2.isSelected = false
            }
            VIEW_PAGER_INVITER_FRIEND2 -> {
                llInviter.isSelected = false
                llFriend1.isSelected = false
                llFriend2.isSelected = true
                tvInviter.isSelected = false
                tvFriend1.isSelected = false
                tvFriend2.isSelected = true
            }
        }
    }

    private  fun showApprenticeFragment() {
        selectTab(VIEW_PAGER_INVITER_FRIEND1)
        // llInvite is made visible here and in short-style setup; nothing in this class hides it
        // again.
        llInvite.visibility = View.VISIBLE
    }

    /**
     * True in the three-page layout and false in the two-page one; valid only after setupViewPager
     * has assigned adapter.
     */
    private fun isShowBindMaster() = adapter.count == 3

    private fun setupViewPager() {
        data?.let {
            val fragments = mutableListOf<InvitedFragment>()
            var shortStyle = false

            // Example: inviterNum 3 with an empty inviteLv0List gives short style and two pages;
            // inviterNum 0, or a null list, gives three pages.
            if (it.inviterNum > 0) {
                shortStyle = if (it.inviteLv0List?.size == 0) true else false
            }
            if (shortStyle) {
                // 直接进入newInstance(1, true) 隐藏邀请tab
                llInviter.visibility = View.GONE
                viewTabSeparate.visibility = View.GONE
                llFriend1.setBackgroundResource(R.drawable.tab_start_bg)
                fragments.add(InvitedFragment.newInstance(VIEW_PAGER_INVITER_FRIEND1, true))
                llInvite.visibility = View.VISIBLE
            } else {
                fragments.add(InvitedFragment.newInstance(VIEW_PAGER_INVITER_INVITE,true))
                fragments.add(InvitedFragment.newInstance(VIEW_PAGER_INVITER_FRIEND1,false))
            }
            // The Friend2 page is always last, at position 1 or 2.
            fragments.add(InvitedFragment.newInstance(VIEW_PAGER_INVITER_FRIEND2, false))
            adapter = InviteVpAdapter(fragments, supportFragmentManager)
            viewPager.adapter = adapter

            // The starting tab is set here because onPageSelected does not fire for the initial
            // page.
            if (shortStyle) {
                llFriend1.isSelected = true
                selectTab(VIEW_PAGER_INVITER_FRIEND1)
            } else {
                selectTab(VIEW_PAGER_INVITER_INVITE)
            }
        }
    }

    private fun showLevelPop() {
        // Posting waits until tvLevel has been laid out, so getLocationInWindow returns real
        // coordinates; for example, x = 300 and dpToPx(16) = 48 gives a start margin of 252.
        tvLevel.post{
            val location = IntArray(2)
            tvLevel.getLocationInWindow(location)
            val layoutParams = CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // 设置位置
            layoutParams.marginStart = location[0] - OtherUtils.dpToPx(16)
            layoutParams.topMargin = OtherUtils.dpToPx(10)

            // 应用参数到 FrameLayout
            flLevelPop.layoutParams = layoutParams
            flLevelPop.visibility = View.VISIBLE
        }
    }

    private fun setClickListener() {
        clYesterdayIncome.setOnClickListener {
            navToIncomeDetail("yesterday")
        }
        clTotalIncome.setOnClickListener {
            navToIncomeDetail("all")
        }

        tvCopy.setOnClickListener {
            // 复制邀请码
            ToastUtils.getInstance().showToast(getString(R.string.copy_success))
            OtherUtils.copyToClipboard(this, tvMyInviteCode.text.toString())
        }

        tvInviteCopy.setOnClickListener {
            clickInvite()
        }

        tvInvitePoster.setOnClickListener {
            clickInvitePoster()
        }
    }

    private fun clickInvitePoster() {
        data?.let{
            // The confirmation popup appears only when inviteLv0List is empty, not null, and
            // inviterNum is 0; both paths open the same web page, the popup only adds a
            // confirmation step.
            if (it.inviteLv0List?.size == 0 && it.inviterNum == 0) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(getString(R.string.no_master_tip))
                    .setYesText(getString(R.string.confirm))
                    .setYesClickListener(View.OnClickListener {
                        AppChromeActivity.showWebView(this, "邀请好友赢取丰厚奖励", data?.invite_banner_url)
                    })
                    .show(this)
            } else {
                AppChromeActivity.showWebView(this, "邀请好友赢取丰厚奖励", data?.invite_banner_url)
            }
        }
    }

    /**
     * Copies the share link, gated by the same confirmation popup as the poster; a null shareInfo
     * passes a null link to copyToClipboard.
     */
    fun clickCopy() {
        data?.let {
            if (it.inviteLv0List?.size == 0 && it.inviterNum == 0) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(getString(R.string.no_master_tip))
                    .setYesText(getString(R.string.confirm))
                    .setYesClickListener(View.OnClickListener {
                        ToastUtils.getInstance().showToast(getString(R.string.copy_success))
                        OtherUtils.copyToClipboard(this, data?.shareInfo?.link)
                    })
                    .show(this)
            } else {
                ToastUtils.getInstance().showToast(getString(R.string.copy_success))
                OtherUtils.copyToClipboard(this, data?.shareInfo?.link)
            }
        }
    }

    /**
     * Opens the share dialog under the tag "inviteShare", gated by the same popup; with no
     * shareInfo, nothing is shown.
     */
    fun clickInvite() {
        data?.let { response ->
            if (response.inviteLv0List?.size == 0 && response.inviterNum == 0) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(getString(R.string.no_master_tip))
                    .setYesText(getString(R.string.confirm))
                    .setYesClickListener(View.OnClickListener {
                        response.shareInfo?.let { info ->
                            GalaShareDialog.newInstance(info).show(supportFragmentManager, "inviteShare")
                        }
                    })
                    .show(this)
            } else {
                response.shareInfo?.let { info ->
                    GalaShareDialog.newInstance(info).show(supportFragmentManager, "inviteShare")
                }
            }
        }
    }

    fun expandToTop() {
        // setExpanded(false) collapses the app bar.
        appbarLayout.setExpanded(false)
    }


    private fun navToIncomeDetail(time: String) {
        val intent = Intent(this, InviteIncomeActivity::class.java)
        // The detail screen receives "yesterday" or "all", according to which income block was
        // tapped.
        intent.putExtra("time", time)
        startActivity(intent)
    }

    /**
     * Reached through the listener set in initView; the rules dialog opens only once data has
     * loaded.
     */
    override fun onBarRightTextClick() {
        data?.let {
            InviteRuleDialog(this).show(
                getString(R.string.rules),
                it.inviteRule.intro
            )
        }
    }
}
