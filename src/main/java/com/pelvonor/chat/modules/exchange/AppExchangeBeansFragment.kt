/*
 * Lets the user exchange money for an in-app balance, either for themselves or for a friend picked
 * from a paged list. The `is_me` flag and `ExchangeInfoData` come from the arguments set in
 * `newInstance`. In the friend mode, the list is loaded page by page from `fav_list`. Tapping a
 * friend stores them in `exchangeToUser` and swaps the list for the SKU scroll view. `exchange()`
 * is called from outside and sends the selected SKU's money, plus `to_uid` when a recipient is
 * set. On success it asks the parent `AppExchangeFragment` to refresh its balance.
 */
package com.pelvonor.chat.modules.exchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.ktx.loadString
import com.pelvonor.chat.model.BriefUserInfo
import com.pelvonor.chat.modules.exchange.adapter.ExchangeSkuAdapter
import com.pelvonor.chat.modules.recharge.adapter.RechargeToFriendAdapter
import com.pelvonor.chat.modules.recharge.model.FavDataResponse
import com.pelvonor.chat.modules.recharge.model.PayOrder
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.fragment_app_exchange_beans.*

class AppExchangeBeansFragment : BaseFragment() {
    // Cached so that `onCreateView` returns the same inflated view when the fragment's view is
    // recreated, instead of inflating a new one.
    private var rootView: View? = null
    // One-based page for the friend list: load-more increments it, pull-to-refresh resets it to 1,
    // and a failed later page decrements it so the same page is retried.
    private var friendListPage = 1
    // Recipient of the exchange, taken from the arguments or from a tapped friend; when it is set
    // with a non-empty id, `exchange()` adds it as `to_uid`.
    private var exchangeToUser: BriefUserInfo? = null
    private val skuAdapter = ExchangeSkuAdapter()
    private val friendAdapter = RechargeToFriendAdapter(false)
    // Falls back to true, the self mode, when the fragment has no arguments.
    private val isExchangeMe by lazy { arguments?.getBoolean("is_me") ?: true }
    private val exchangeInfoData by lazy { arguments?.getSerializable("data") as ExchangeInfoData }

    companion object {
        @JvmStatic
        fun newInstance(me: Boolean, data: ExchangeInfoData) = AppExchangeBeansFragment().apply {
            arguments = bundleOf("is_me" to me).apply {
                putSerializable("data", data)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_exchange_beans, container, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Self mode shows only the SKU view and never calls `initListener`, so the recipient
        // switch and friend taps stay unwired.
        if (isExchangeMe) {
            refreshView.isGone = true
            scrollView.isVisible = true
        } else {
            initListener()
            OtherUtils.setupRefreshLayout(refreshView)

            refreshView.setOnRefreshListener {
                friendListPage = 1
                loadFriends()
            }
            rvFriend.layoutManager = LinearLayoutManager(context)
            rvFriend.adapter = friendAdapter
            rvFriend.setOnLoaMoreListener {
                friendListPage++
                loadFriends()
            }
            // A preset recipient with a non-empty id skips the friend list and goes straight to
            // the SKU view with the recipient header.
            if (exchangeInfoData.payToUserInfo != null && !exchangeInfoData.payToUserInfo?.id.isNullOrEmpty()) {
                exchangeToUser = exchangeInfoData.payToUserInfo
                refreshView.isGone = true
                scrollView.isVisible = true
                setUpPayToUserUI()
            } else {
                initLoadFriends()
            }
        }
        // The SKU grid is set up in both modes, two columns wide.
        rvSku.layoutManager = GridLayoutManager(context, 2)
        // The cached `rootView` means this can run again on a view that already has the
        // decoration, so the count check stops the spacing from stacking.
        if (rvSku.itemDecorationCount == 0) rvSku.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                OtherUtils.dpToPx(8),
                OtherUtils.dpToPx(8)
            )
        )
        rvSku.adapter = skuAdapter

        bindSkus()
    }

    private fun initListener() {
        // Reuses the friend list if it already has items; otherwise it fetches the current page,
        // and `loadFriends` makes the list visible.
        tvChangePayTo.setOnClickListener {
            scrollView.isGone = true
            if (friendAdapter.itemCount > 0) {
                refreshView.isVisible = true
            } else {
                loadFriends()
            }
        }
        // Picking a friend makes them the recipient and returns to the SKU view.
        friendAdapter.setListener {
            exchangeToUser = it
            setUpPayToUserUI()
            refreshView.isGone = true
            scrollView.isVisible = true
        }
    }


    private fun setUpPayToUserUI() {
        clPayToUser.isVisible = true
        sdvAvatarPayTo.setImageURI(OtherUtils.getFileUrl(exchangeToUser?.avatar))
        tvNamePayTo.text = exchangeToUser?.nickname
        // Gender 2 shows the live level badge; any other value, including a null recipient, takes
        // the wealth level branch.
        if (exchangeToUser?.gender == 2) {
            exchangeToUser?.liveLevel?.let {
                lvPayTo.setLiveLevel(it.toInt())
            }
        } else {
            exchangeToUser?.wealthLevel?.let {
                lvPayTo.setWealthLevel(it.toInt())
            }
        }
    }

    private fun initLoadFriends() {
        scrollView.isGone = true
        loadFriends()
    }

    private fun loadFriends() {
        val route = "fav_list&page=$friendListPage"
        // The full-screen loader appears only while the list is empty, so refreshes and load-more
        // keep the current rows visible.
        if (friendAdapter.itemCount == 0) {
            statusView.showLoading()
        }
        refreshView.isVisible = true
        val commentRequest = JsonObjectRequest(ApiUtils.getApiUserInfo(route),
            null,
            { response ->
                if (isRemoving || activity == null || isDetached || view == null) return@JsonObjectRequest
                refreshView.isRefreshing = false
                statusView.hide()
                if (!MySingleton.showErrorCode(context, response)) {
                    val userInfoList =
                        JSON.parseObject(response.toString(), FavDataResponse::class.java)
                    val length = userInfoList.favList.size
                    // The flag is true only for page 1, and the empty status is judged on the
                    // adapter's total rather than on this page alone.
                    friendAdapter.refresh((friendListPage == 1), userInfoList.favList)
                    if (friendAdapter.itemCount == 0) {
                        statusView.showEmptyStatus()
                    }

                    // A page of fewer than 10 entries is taken as the last one: for example, 7
                    // entries sets no-more-data, while 10 keeps load-more enabled.
                    if (length < 10) {
                        rvFriend.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                    } else {
                        rvFriend.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
                    }
                    rvFriend.loadingComplete()
                } else {
                    rvFriend.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
                    rvFriend.loadingComplete()
                    // A server-reported error leaves load-more enabled and steps the page back, so
                    // the next scroll asks for the same page again.
                    if (friendListPage > 1) {
                        friendListPage--
                    }
                }

            }, { error ->
                if (isRemoving || activity == null || isDetached || view == null) return@JsonObjectRequest
                statusView.hide()
                refreshView.isRefreshing = false
                MySingleton.showVolleyError(context, error)
                // Unlike the server-error branch, a network error disables further load-more until
                // a refresh.
                rvFriend.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                rvFriend.loadingComplete()
                if (friendListPage > 1) {
                    friendListPage--
                }
            })
        MySingleton.getInstance().sendRequest(commentRequest)
    }

    fun bindSkus() {
        skuAdapter.refresh(exchangeInfoData.moneyExchangeData.list)
    }

    fun exchange() {
        // In friend mode a recipient with an id is required before anything is sent.
        if (!isExchangeMe && (exchangeToUser == null || exchangeToUser!!.id.isEmpty())) {
            ToastUtils.getInstance().showToast(loadString(R.string.select_someone_to_recharge))
            return
        }
        PopLoading.getInstance().show(activity)
        // For example, a selected SKU with money 30 and recipient id 5 gives
        // `&money=30&row=money&to_uid=5`.
        var route = "&money=" + skuAdapter.getSelected().money + "&row=money"
        if (exchangeToUser != null && exchangeToUser!!.id.isNotEmpty()) {
            route += "&to_uid=" + exchangeToUser!!.id
        }

        val request = JsonObjectRequest(ApiUtils.getApiPayExchange(route),
            null,
            { response ->
                PopLoading.getInstance().hide(activity)
                try {
                    // The loader is already hidden, so a thrown exception here is only printed and
                    // the user sees no message.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        ToastUtils.getInstance().showToast(getString(R.string.exchange_suc))
                        // The cast assumes that any parent is an `AppExchangeFragment`.
                        if (parentFragment != null) {
                            (parentFragment as AppExchangeFragment).refreshMoney()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { error ->
                MySingleton.showVolleyError(null, error)
                PopLoading.getInstance().hide(activity)
            })
        MySingleton.getInstance().sendRequest(request)
    }

    // `PayTask.payV2` blocks, so it runs on a new thread, and the toasts are posted back to the UI
    // thread.
    private fun payByAliPay(order: PayOrder) {
        if (activity == null) return
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(order.alipay, true)
            LogUtil.log("alipay --> $result")
            val resultStatus = result["resultStatus"]
            // Only the result status `9000` counts as success; every other status, or none, shows
            // the failure toast.
            if ("9000" == resultStatus) {
                activity?.runOnUiThread {
                    ToastUtils.getInstance().showToast(getString(R.string.pay_suc))
                }
            } else {
                activity?.runOnUiThread {
                    ToastUtils.getInstance().showToast(getString(R.string.pay_fail))
                }
            }
        }
        Thread(runnable).start()
    }

    private fun payByWechat(order: PayOrder) {
        val wechat = order.wechat
        // Without WeChat data in the order, nothing is sent and no feedback is shown.
        if (wechat != null) {
            val iwxapi = WXAPIFactory.createWXAPI(context, wechat.appId, false)
            // The app id is registered on the API object before the pay request is sent through
            // it.
            iwxapi.registerApp(wechat.appId)
            val request = PayReq()
            request.appId = wechat.appId
            request.partnerId = wechat.partnerId
            request.prepayId = wechat.prepayId
            request.packageValue = wechat.package_
            request.nonceStr = wechat.nonceStr
            request.timeStamp = wechat.timestamp
            request.sign = wechat.sign
            iwxapi.sendReq(request)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the existing SKU rows on return, leaving the list unchanged if it is still
        // empty.
        if (skuAdapter.itemCount > 0) {
            skuAdapter.notifyDataSetChanged()
        }
    }
}
