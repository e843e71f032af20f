/*
 * Shows the system notice list, loading it from the server one page at a time. The page counter is
 * shared by the load-more listener, request() and handleRequestError(). Load-more raises the
 * counter before it asks for a page. A failed request lowers it again, so the next scroll asks for
 * the same page.
 */
package com.tencent.qcloud.timchat.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.ApiUtils
import com.tencent.qcloud.timchat.adapters.SysNoticeAdapter
import com.tencent.qcloud.timchat.model.SysNoticeData
import kotlinx.android.synthetic.main.activity_sys_notice.*

class SysNoticeActivity : BaseActivity() {

    // This is the page number sent as the page query parameter. It only rises through load-more
    // and falls back on a failed page after the first.
    private var page = 1
    private val adapter: SysNoticeAdapter = SysNoticeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_notice)

        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(R.string.system_ann)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The counter goes up before the call, so request() reads the new page from the field.
        recyclerView.setOnLoaMoreListener {
            page++
            request()
        }

        statusView.showLoading()
        request()
    }

    private fun request() {
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("sys_notice_list&page=" + page), null,
                Response.Listener { response ->

                    statusView.hide()

                    // A true result means the reply carries a server error code. That case is
                    // handled the same way as a network failure.
                    if (!MySingleton.showErrorCode(this@SysNoticeActivity, response)) {
                        val sysNoticeList = JSON.parseArray(response.optString("sys_notice_list"), SysNoticeData::class.java)
                        // This passes whether the reply is for the first page, so the adapter can
                        // tell a fresh list from a page to append.
                        adapter.refresh(page == 1, sysNoticeList)

                        // Only an empty first page shows the empty status. Load-more is also
                        // stopped so scrolling makes no further requests.
                        if (adapter.itemCount == 0 && page == 1) {
                            statusView.showEmptyStatus()
                            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA

                        } else if (sysNoticeList.size >= 10) {
                            // A full page of 10 keeps load-more enabled; a shorter page is the
                            // last one.
                            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
                        } else {
                            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                        }

                        recyclerView.loadingComplete()
                    } else {
                        handleRequestError()
                    }

                }, Response.ErrorListener {
            // The error screen appears only on the first page. On later pages the items already
            // loaded stay visible.
            if (page == 1) {
                statusView.showErrorStatus()
            }

            handleRequestError()
        })
        MySingleton.getInstance().sendRequest(request)
    }

    // The status follows the total item count. For example, 25 loaded items keep load-more enabled
    // so a scroll can retry. Fewer than 10 means no full page ever arrived, so load-more stays
    // off.
    private fun handleRequestError() {
        if (page > 1) {
            page--
        }
        recyclerView.loadingComplete()
        if (adapter.itemCount >= 10) {
            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NORMAL
        } else {
            recyclerView.status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
        }
    }
}
