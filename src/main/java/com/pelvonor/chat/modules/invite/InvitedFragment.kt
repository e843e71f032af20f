/*
 * Shows one invite relation list, picked by a type argument: type 0 loads the user's own inviter
 * once and, if there is none, shows a form to bind one by code, while the other types page through
 * invited users from one of two list endpoints. Volley requests go through MySingleton, and their
 * responses fill ApprenticeAdapter. The page counter is shared between the load-more listener and
 * the response handlers, which roll it back on failure. The adapter the responses use is created
 * in onViewCreated, and several listeners cast the host activity to InviteActivity.
 */
package com.pelvonor.chat.modules.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.invite.adapter.ApprenticeAdapter
import com.pelvonor.chat.modules.invite.model.Apprentice
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.WealthUtil
import kotlinx.android.synthetic.main.fragment_invited.*

/**
 * 已邀请列表
 */
class InvitedFragment : BaseFragment() {
    // Type 0 selects the inviter view; 1 uses the first-level list endpoint, and any other value
    // uses the second-level one.
    companion object {
        const val TYPE_MASTER = 0
        const val TYPE_APPRENTICE = 1
        const val TYPE_APPRENTICE_2 = 2

        @JvmStatic
        fun newInstance(type: Int, needLoadData: Boolean) =
                InvitedFragment().apply {
                    arguments = bundleOf(
                        "type" to type,
                        "need_load_data" to needLoadData
                    )
                }
    }

    private val type by lazy {
        // A missing bundle, or a missing key, both give 0, so the fragment falls back to the
        // inviter view.
        arguments?.getInt("type") ?: 0
    }

    private val needLoadData by lazy {
        arguments?.getBoolean("need_load_data", false) ?: false
    }

    // The same string is sent as the request path and read back as the key of the array in the
    // response.
    private val apprenticeParams: String
        get() = if (type == TYPE_APPRENTICE) "invite_list" else "invite_lv2_list"


    private val noFriend2Tip: String = "你的[fl1]<font color='#FF617B'>好友</font>还未邀请好友"
    private val noFriend1Tip: String = "你还未邀请好友"

    // Kept across view re-creation, so onCreateView returns the same inflated view instead of
    // inflating again.
    private var contentView: View? = null

    private lateinit var adapter: ApprenticeAdapter

    // One-based; the load-more listener raises it before each request, and the failure paths lower
    // it again so the next scroll asks for the same page.
    private var page = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setClickListener()
        adapter = ApprenticeAdapter(type)
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The inviter list is fetched once and is not paged, so load-more is switched off.
        if (type == TYPE_MASTER) {
            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NONE
            requestMyMaster()
        } else {
            // Without this flag, the first page waits for innerLazyLoad.
            if (needLoadData) {
                lazyLoad()
            }
            recyclerView.setOnLoaMoreListener{
                page++
                requestApprentice()
            }
            if (type == TYPE_APPRENTICE) {
                tvNoData.text = noFriend1Tip
            } else {
                // The second-level tip goes through WealthUtil with 18dp sizes, while the
                // first-level tip is set as plain text.
                tvNoData.text = WealthUtil.formatWealth(context, noFriend2Tip, OtherUtils.dpToPx(18), OtherUtils.dpToPx(18))
            }
        }
        etCode.setOnFocusChangeListener { v, hasFocus ->
            LogUtil.log("")
            if (hasFocus) {
                (activity as InviteActivity).expandToTop()
            }
        }
    }

    private fun setClickListener() {
        tvInviteNow.setOnClickListener {
            (activity as InviteActivity).clickInvite()
        }
        tvBind.setOnClickListener {
            bindMaster()
        }
    }

    private fun bindMaster() {
        // An empty or all-blank code sends nothing and shows no message.
        val code = etCode.text.toString().trim()
        if (code.isNotEmpty()) {
            PopLoading.getInstance().show(context)
            // The code is posted as a key/value pair to the user-set endpoint; on success the
            // inviter list is loaded again so the bound inviter appears.
            val params = mapOf<String, String>(
                    "key" to "inviter",
                    "value" to code
            )
            val request = NormalPostRequest(ApiUtils.getApiUserSet(), Response.Listener {
                PopLoading.getInstance().hide(context)
                val hasError = MySingleton.showErrorCode(context, it)
                if (!hasError) {
                    requestMyMaster()
                }
            }, Response.ErrorListener {
                PopLoading.getInstance().hide(context)
                MySingleton.showVolleyError(context, it)
            }, params)
            MySingleton.getInstance().sendRequest(request)
        }
    }

    override fun innerLazyLoad() {
        requestApprentice()
    }

    private fun requestApprentice() {
        // For example, type 1 on page 2 gives "invite_list&page=2".
        val api = "$apprenticeParams&page=${page}"
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo(api),
                null, Response.Listener {
            val hasError = MySingleton.showErrorCode(context, it)
            if (!hasError) {
                // A null parse result becomes an empty list, so the size checks below still work.
                val list = JSON.parseArray(it.optString(apprenticeParams), Apprentice::class.java) ?: emptyList()
                // Tells the adapter whether this response is the first page.
                adapter.refresh(page == 1, list)
                // A page shorter than 10 is taken as the last one: 7 items stop paging, while
                // exactly 10 keep it on.
                if (list.size < 10) {
                    recyclerView?.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
                } else {
                    recyclerView?.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
                }
                // The empty state is shown only when the first page is empty; an empty later page
                // just ends paging.
                if (list.size == 0 && page == 1) {
                    showEmpty()
                }
                recyclerView?.loadingComplete()
            } else {
                // The page never drops below 1: a failed page 3 resets the counter to 2, and a
                // failed page 1 leaves it at 1.
                if (page > 1) page--
                recyclerView?.loadingComplete()
                recyclerView?.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
            }
        }, Response.ErrorListener {
            MySingleton.showVolleyError(context, it)
            if (page > 1) {
                page--
            }
            recyclerView?.loadingComplete()
            // After a failure, fewer than 10 items in total (the footer row aside) means there
            // is no full page, so loading more is stopped.
            if (adapter.itemCount - 1 < 10) {
                recyclerView?.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
            } else {
                recyclerView?.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
            }
        })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun showEmpty() {
        if (type == TYPE_APPRENTICE) {
            showNoApprentice()
        } else {
            showApprenticeNoApprentice()
        }
    }

    private fun requestMyMaster() {
        val lv0 = "invite_lv0_list"
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo(lv0),
                null, Response.Listener {
            val hasError = MySingleton.showErrorCode(context, it)
            // Skips the update if the fragment is detached or being removed by the time the
            // response arrives.
            if (!hasError && !isDetached && !isRemoving) {
                val myMaster = JSON.parseArray(it.optString(lv0), Apprentice::class.java)
                updateMasterData(myMaster)
            }
        }, Response.ErrorListener {
            MySingleton.showVolleyError(context, it)
        })
        MySingleton.getInstance().sendRequest(request)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_invited, container, false)
        }
        return contentView
    }

    // A null list and an empty list both show the bind form; a non-empty list replaces the adapter
    // content and hides the form.
    private fun updateMasterData(master: List<Apprentice>?) {
        master?.let {
            if (it.isEmpty()) {
                showNoMaster()
            } else {
                recyclerView?.visibility = View.VISIBLE
                adapter.refresh(true, it)
                hideNoMaster()
            }
        } ?: showNoMaster()
    }

    // Only this state shows the code input container; the no-data text and the invite button are
    // hidden.
    private fun showNoMaster() {
        clInputMasterContainer?.visibility = View.VISIBLE
        tvNoData?.visibility = View.GONE
        tvInviteNow?.visibility = View.GONE
    }

    private fun hideNoMaster() {
        clInputMasterContainer?.visibility = View.GONE
        tvNoData?.visibility = View.GONE
        tvInviteNow?.visibility = View.GONE
    }

    // This and the next helper set the same three visibilities: the no-data text is shown, and the
    // form and invite button are hidden.
    private fun showNoApprentice() {
        tvInviteNow?.visibility = View.GONE
        tvNoData?.visibility = View.VISIBLE
        clInputMasterContainer?.visibility = View.GONE
    }

    private fun showApprenticeNoApprentice() {
        tvNoData?.visibility = View.VISIBLE
        clInputMasterContainer?.visibility = View.GONE
        tvInviteNow?.visibility = View.GONE
    }
}
