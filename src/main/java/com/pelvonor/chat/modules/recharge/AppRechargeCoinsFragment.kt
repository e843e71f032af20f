/*
 * Reads a mode flag and a PayInfoData from the arguments made by newInstance. onViewCreated fills
 * the goods grid and the pay-method row from them. In friend mode it switches between the pay form
 * (scrollView) and the followed-users list (refreshView) until a recipient is chosen. loadFriends
 * pages through fav_list, sharing friendListPage with the refresh and load-more handlers. buy()
 * checks the recipient and the selections, posts an order and routes the reply by the chosen pay
 * method's type, with payToUser as the recipient state these steps share.
 */
package com.pelvonor.chat.modules.recharge

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.config.AppConstants
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.ktx.loadString
import com.pelvonor.chat.model.BriefUserInfo
import com.pelvonor.chat.modules.recharge.adapter.PayMethodAdapter
import com.pelvonor.chat.modules.recharge.adapter.RechargeToFriendAdapter
import com.pelvonor.chat.modules.recharge.adapter.SkuAdapter
import com.pelvonor.chat.modules.recharge.model.FavDataResponse
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.modules.recharge.model.PayOrder
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.fragment_app_recharge_coins.*

/**
 * One page of the recharge screen: goods and pay methods, for yourself or for a friend picked from
 * the users you follow. buy() creates the order and hands it to WeChat Pay or Alipay.
 */
class AppRechargeCoinsFragment : BaseFragment() {
    // The inflated tree is kept for the fragment's lifetime, so onCreateView returns the same view
    // when it is asked again.
    private var rootView: View? = null
    // The 1-based page of fav_list to ask for next. A failed later page steps it back.
    private var friendListPage = 1
    private var payToUser: BriefUserInfo? = null
    private val skuAdapter = SkuAdapter()
    private val payMethodAdapter = PayMethodAdapter()
    private val friendAdapter = RechargeToFriendAdapter(true)
    // Defaults to paying for oneself when there are no arguments or no flag.
    private val isForSelf by lazy { arguments?.getBoolean("is_for_self") ?: true }
    // Needs the arguments from newInstance. A missing "data" entry makes this cast throw on first
    // use.
    private val payInfoData by lazy { arguments?.getSerializable("data") as PayInfoData }

    companion object {
        @JvmStatic
        fun newInstance(isForSelf: Boolean, data: PayInfoData) = AppRechargeCoinsFragment().apply {
            arguments = bundleOf("is_for_self" to isForSelf, "data" to data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_recharge_coins, container, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paying for oneself needs no recipient, so the friend list stays hidden and only the pay
        // form shows.
        if (isForSelf) {
            refreshView.isGone = true
            scrollView.isVisible = true
        } else {
            tvChangePayTo.setOnClickListener {
                scrollView.isGone = true
                // Reopening the picker reuses friends already loaded. A fetch happens only when
                // the list is empty.
                if (friendAdapter.itemCount > 0) {
                    refreshView.isVisible = true
                } else {
                    loadFriends()
                }
            }
            // Tapping a friend makes them the recipient and returns to the pay form.
            friendAdapter.setListener {
                payToUser = it
                setUpPayToUserUI()
                refreshView.isGone = true
                scrollView.isVisible = true
            }
            OtherUtils.setupRefreshLayout(refreshView)
            refreshView.setOnRefreshListener {
                // Pull-to-refresh starts again from page 1, which the reply handler treats as the
                // first page.
                friendListPage = 1
                loadFriends()
            }
            rvFriend.layoutManager = LinearLayoutManager(context)
            rvFriend.adapter = friendAdapter
            rvFriend.setOnLoaMoreListener {
                // Moves to the next page. Both reply handlers undo this if the request fails.
                friendListPage++
                loadFriends()
            }
            // A recipient sent with the pay data is taken as chosen.
            if (!payInfoData.payToUserInfo?.id.isNullOrEmpty()) {
                payToUser = payInfoData.payToUserInfo
                refreshView.isGone = true
                scrollView.isVisible = true
                setUpPayToUserUI()
            } else {
                scrollView.isGone = true
                loadFriends()
            }
        }
        rvSku.layoutManager = GridLayoutManager(context, 3)
        // onViewCreated can run again on the kept rootView. The count check stops the spacing
        // decoration from being added a second time and doubling the gaps.
        if (rvSku.itemDecorationCount == 0) rvSku.addItemDecoration(GridSpaceItemDecoration(3, OtherUtils.dpToPx(8), OtherUtils.dpToPx(12)))
        rvSku.adapter = skuAdapter
        rvPayMethod.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvPayMethod.adapter = payMethodAdapter
        bindData()
    }

    private fun bindData() {
        val goods = payInfoData.payIndex.goodsList
        // Without a goods item flagged by the server the first one is chosen.
        if (goods.isNotEmpty() && goods.none { it.isSelected == 1 }) {
            // Example: goods [A, B, C], all with isSelected 0, leaves A as 1. The change is made
            // on the objects inside payInfoData, so it stays on later binds. An empty list selects
            // nothing.
            goods[0].isSelected = 1
        }
        skuAdapter.refresh(goods)
        payMethodAdapter.refresh(payInfoData.payIndex.payList)
    }

    private fun setUpPayToUserUI() {
        clPayToUser.isVisible = true
        sdvAvatarPayTo.setImageURI(OtherUtils.getFileUrl(payToUser?.avatar))
        tvNamePayTo.text = payToUser?.nickname
        // A recipient with gender 2 shows the live level; anyone else shows the wealth level. A
        // null level leaves the badge as it was.
        if (payToUser?.gender == 2) {
            payToUser?.liveLevel?.let { lvPayTo.setLiveLevel(it.toInt()) }
        } else {
            payToUser?.wealthLevel?.let { lvPayTo.setWealthLevel(it.toInt()) }
        }
    }

    private fun loadFriends() {
        // The full loading view appears only while nothing is listed. Later pages rely on the
        // list's load-more state.
        if (friendAdapter.itemCount == 0) {
            statusView.showLoading()
        }
        // The list area is shown before the reply, so the user sees it while the request runs.
        refreshView.isVisible = true
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("fav_list&page=$friendListPage"), null,
            { response ->
                if (isRemoving || activity == null || isDetached || view == null) return@JsonObjectRequest
                refreshView.isRefreshing = false
                statusView.hide()
                if (!MySingleton.showErrorCode(context, response)) {
                    val favList = JSON.parseObject(response.toString(), FavDataResponse::class.java).favList
                    // The first argument is true only for page 1, which tells the adapter apart a
                    // fresh list from a later page.
                    friendAdapter.refresh(friendListPage == 1, favList)
                    if (friendAdapter.itemCount == 0) {
                        statusView.showEmptyStatus()
                    }
                    // A page with fewer than 10 users is taken as the last one. For example, 7
                    // turns load-more off, while exactly 10 keeps it on, so a final full page
                    // costs one more request.
                    rvFriend.status = if (favList.size < 10) LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                    else LoadMoreRecyclerView.Status.STATUS_NORMAL
                } else if (friendListPage > 1) {
                    // A server error on a later page undoes the increment, so the next load-more
                    // asks for the same page again.
                    friendListPage--
                }
                rvFriend.loadingComplete()
            }, { error ->
                if (isRemoving || activity == null || isDetached || view == null) return@JsonObjectRequest
                statusView.hide()
                refreshView.isRefreshing = false
                MySingleton.showVolleyError(context, error)
                // A network error turns load-more off. Pull-to-refresh resets to page 1 and tries
                // again.
                rvFriend.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                rvFriend.loadingComplete()
                if (friendListPage > 1) {
                    friendListPage--
                }
            })
        MySingleton.getInstance().sendRequest(request)
    }

    fun buy() {
        // Friend mode needs a chosen recipient with a non-empty id before an order is made.
        if (!isForSelf && payToUser?.id.isNullOrEmpty()) {
            ToastUtils.getInstance().showToast(loadString(R.string.select_someone_to_recharge))
            return
        }
        // With no goods or no pay methods the method returns without a message.
        if (skuAdapter.itemCount == 0 || payMethodAdapter.itemCount == 0) return
        val selectPay = payMethodAdapter.getSelectedType()
        // Remembered before the WeChat check, as the quick-recharge sheet does.
        AppPreferenceManager.getInstance().setLastRechargePayMethodType(selectPay.id)
        // Type 1 is WeChat Pay. When the app is missing, isWechatInstalled shows a toast and no
        // order is created.
        if (selectPay.type == 1 && !isWechatInstalled()) return
        val params: MutableMap<String, String> = ArrayMap()
        params["pay_id"] = selectPay.id
        // bindData makes sure one goods item is flagged whenever the list is non-empty, and
        // getSelected is read only after the empty check above.
        params["goods_id"] = skuAdapter.getSelected().name
        if (!isForSelf) {
            // This is non-null here, because friend mode without a recipient id already returned
            // at the first check.
            params["to_uid"] = payToUser!!.id
        }
        val request = NormalPostRequest(ApiUtils.createOrder(), { response ->
            LogUtil.log("order --> $response")
            if (!MySingleton.showErrorCode(context, response)) {
                val order = JSON.parseObject(response.toString(), PayOrder::class.java)
                // A type other than 1 or 2 creates the order but starts no payment.
                when (selectPay.type) {
                    1 -> payByWechat(order)
                    2 -> payByAliPay(order)
                }
            }
        }, { error -> MySingleton.showVolleyError(context, error) }, params)
        MySingleton.getInstance().sendRequest(request)
    }

    private fun isWechatInstalled(): Boolean {
        // This only checks that WeChat is installed. The app id used for the payment itself comes
        // from the order in payByWechat.
        val api = WXAPIFactory.createWXAPI(context, AppConstants._WE_CHAT_PAY_APP_ID_, true)
        if (!api.isWXAppInstalled) {
            ToastUtils.getInstance().showToast(loadString(R.string.install_wechat))
            return false
        }
        return true
    }

    private fun payByAliPay(order: PayOrder) {
        // If the fragment has no activity, the payment is skipped.
        val activity = activity ?: return
        // payV2 blocks until Alipay returns, so it runs on its own thread.
        Thread {
            val result = PayTask(activity).payV2(order.alipay, true)
            LogUtil.log("alipay --> $result")
            // Only resultStatus "9000" counts as success. Any other code, a user cancel included,
            // shows the failure toast.
            val text = if ("9000" == result["resultStatus"]) R.string.pay_suc else R.string.pay_fail
            // The toast is shown on the UI thread, since this code runs on the background thread.
            activity.runOnUiThread { ToastUtils.getInstance().showToast(activity.getString(text)) }
        }.start()
    }

    private fun payByWechat(order: PayOrder) {
        // A reply without WeChat fields starts nothing.
        val wechat = order.wechat ?: return
        val api = WXAPIFactory.createWXAPI(context, wechat.appId, false)
        // The app is registered with the order's own app id before the request is sent.
        api.registerApp(wechat.appId)
        val request = PayReq()
        request.appId = wechat.appId
        request.partnerId = wechat.partnerId
        request.prepayId = wechat.prepayId
        request.packageValue = wechat.package_
        request.nonceStr = wechat.nonceStr
        request.timeStamp = wechat.timestamp
        request.sign = wechat.sign
        // sendReq hands the request to the WeChat app. Its result is not handled in this fragment.
        api.sendReq(request)
    }
}
