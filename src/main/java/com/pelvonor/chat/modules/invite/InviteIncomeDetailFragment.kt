/*
 * Shows one paged list of invite income, fetched with Volley and parsed with fastjson into
 * InviteIncomeResponse. The type, time and init_load arguments set by newInstance choose the list
 * and decide whether loading starts in onViewCreated or waits for an outside lazyLoad call.
 * Pull-to-refresh resets page to 1 and load-more advances it. Both go through request, whose
 * callbacks update the adapter, the status view and the recycler's no-more-data state, and step
 * page back after a failed later page.
 */
package com.pelvonor.chat.modules.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.BaseFragment
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.invite.adapter.InviteIncomeDetailAdapter
import com.pelvonor.chat.modules.invite.model.InviteIncomeResponse
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import kotlinx.android.synthetic.main.fragment_invite_income.*

class InviteIncomeDetailFragment : BaseFragment() {
    private var contentView: View? = null
    private var page = 1
    // Missing arguments fall back to the anchor list.
    private val type by lazy {
        arguments?.getInt(
            "type",
            TYPE_ANCHOR
        ) ?: TYPE_ANCHOR
    }

    private val time by lazy {
        arguments?.getString("time") ?: "all"
    }

    private val initLoad by lazy {
        arguments?.getBoolean("init_load", true) ?: true
    }

    companion object {
        const val TYPE_ANCHOR = 1
        const val TYPE_RECHARGE = 2
        @JvmStatic
        fun newInstance(type: Int, time: String, initLoad: Boolean) =
            InviteIncomeDetailFragment().apply {
                arguments = bundleOf(
                    "type" to type,
                    "time" to time,
                    "init_load" to initLoad
                )
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        OtherUtils.setupRefreshLayout(refreshView)
        // Resetting page before the request makes page == 1 in the response, so the adapter
        // replaces the list instead of appending to it.
        refreshView.setOnRefreshListener {
            page = 1
            request()
        }

        recyclerView.layoutManager = LinearLayoutManager(this.context)
        adapter = InviteIncomeDetailAdapter()
        recyclerView.setAdapter(adapter)
        // page is raised before the request so the response is appended, and a failed request
        // steps it back.
        recyclerView.setOnLoaMoreListener {
            page++
            request()
        }

        if (initLoad) {
            lazyLoad()
        }
    }

    override fun innerLazyLoad() {
        statusView.showLoading()
        request()
    }

    private lateinit var adapter: InviteIncomeDetailAdapter

    // Sends one request for the current page, with a query fragment carrying type, time and page
    // appended to the address from ApiUtils.getInviteDetail.
    private fun request() {
        val params = "&type=$type&time=$time&page=$page"
        val request =
            JsonObjectRequest(ApiUtils.getInviteDetail(params), null, { jsonObject ->
                if (view == null) return@JsonObjectRequest
                refreshView.isRefreshing = false
                statusView.hide()
                if (!MySingleton.showErrorCode(context, jsonObject)) {
                    val response =
                        JSON.parseObject(jsonObject.toString(), InviteIncomeResponse::class.java)
                    adapter.refresh(page == 1, response.list)
                    // A page shorter than ten rows is taken as the last one: for example, 7 rows
                    // sets no-more-data, while exactly 10 keeps load-more enabled.
                    if (response.list.size < 10) {
                        recyclerView.status =
                            LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                    } else {
                        recyclerView.status =
                            LoadMoreRecyclerView.Status.STATUS_NORMAL
                    }
                    if (adapter.itemCount == 0) {
                        statusView.showEmptyStatus()
                    }

                    recyclerView.loadingComplete()
                } else {
                    // Rolls back the load-more step so the next scroll asks for the same page
                    // again; for example, a failed page 3 leaves page at 2, and the next load-more
                    // retries 3.
                    if (page > 1) page--
                    recyclerView.loadingComplete()
                }
            }, {
                if (view == null) return@JsonObjectRequest
                refreshView.isRefreshing = false
                if (page > 1) page--
                MySingleton.showVolleyError(context, it)
                statusView.hide()
                if (adapter.itemCount == 0) statusView.showErrorStatus()
                recyclerView.loadingComplete()
                // On failure, the total row count in the adapter, not the size of the last page,
                // decides whether load-more stays on.
                if (adapter.itemCount < 10) {
                    recyclerView.status =
                        LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                } else {
                    recyclerView.status =
                        LoadMoreRecyclerView.Status.STATUS_NORMAL
                }
            })
        MySingleton.getInstance().sendRequest(request)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated once, and the same view instance is returned on later calls for
        // this fragment object.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_invite_income, container, false)
        }
        return contentView
    }
}
