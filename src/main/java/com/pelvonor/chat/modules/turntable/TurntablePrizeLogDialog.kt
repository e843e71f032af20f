/*
 * Shows a paged history of turntable draws fetched over Volley. showDialog shows the dialog and
 * requests the page named by page.nextPage. Pull-to-refresh resets the paging fields to 1 first,
 * while load-more simply requests the next page. Each successful response replaces the shared page
 * state. buildData flattens the entries into one row per gift, and the adapter replaces its rows
 * on page 1 and otherwise receives the new rows. Failures leave page untouched, so the list footer
 * keeps reflecting the last good page.
 */
package com.pelvonor.chat.modules.turntable

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.LoadMoreRecyclerView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.turntable.adapter.TurntablePrizeLogAdapter
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeLog
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeLogResponse
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeLogResponse.TurntablePrizeLog.PrizeGift
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import org.json.JSONObject

/**
 * 转盘奖品记录对话框
 */
class TurntablePrizeLogDialog(context: Context): Dialog(context, R.style.CommonDialogStyle) {

    private val adapter = TurntablePrizeLogAdapter()

    private lateinit var refreshView: SwipeRefreshLayout

    private lateinit var recyclerView: LoadMoreRecyclerView

    private lateinit var tvNoLog: TextView

    /**
     * Starting paging state. It is read by the first requestPrize and replaced wholesale by each
     * successful response.
     */
    private var page: TurntablePrizeLogResponse.Page = TurntablePrizeLogResponse.Page(0, 1, 1, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_turntable_prize_log)
        initWindow()
        refreshView = findViewById(R.id.refresh_view)
        OtherUtils.setupRefreshLayout(refreshView)
        // Resetting both fields makes the request ask for page 1. The response then reports
        // nowPage 1, which makes the adapter refresh with the first-page flag and re-evaluates the
        // empty tip.
        refreshView.setOnRefreshListener {
            page.nowPage = 1
            page.nextPage = 1
            requestPrize()
        }
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHintTextColor(Color.parseColor("#FF455E"))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Load-more requests page.nextPage as set by the server in the last successful response.
        recyclerView.setOnLoaMoreListener {
            requestPrize()
        }
        tvNoLog = findViewById(R.id.tv_empty_tip)
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    /**
     * 初始化窗口
     */
    private fun initWindow() {
        window?.let {
            // A transparent background and zero decor padding let the layout's own background
            // reach the screen edges.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView: View = it.decorView
            decorView.setPadding(0, 0, 0, 0) //可以去边距
            val lp = it.attributes
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = lp
            it.setDimAmount(0.2f)
            it.setWindowAnimations(R.style.BSheetDialog)
        }
    }

    /**
     * 请求转盘奖品记录
     */
    private fun requestPrize() {
        val turntableLog = ApiUtils.getTurntableLog("&page=${page.nextPage}")
        val request = JsonObjectRequest(turntableLog, null,
            Response.Listener<JSONObject?> { jsonObject ->
                if (!isShowing) return@Listener
                refreshView.isRefreshing = false
                // A false return means the body is treated as data. A true return takes the same
                // path as a network error.
                if (!MySingleton.showErrorCode(context, jsonObject)) {
                    val respData = JSON.parseObject(jsonObject.toString(), TurntablePrizeLogResponse::class.java)
                    page = respData.page
                    // 构建数据
                    val logs = buildData(respData)
                    // 刷新数据
                    adapter.refresh(page.nowPage == 1, logs)
                    // Loading stays enabled while pages remain. For example, nowPage 2 of
                    // totalPage 3 stays normal, while 3 of 3 shows no more data.
                    if (page.nowPage < page.totalPage) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
                    }
                    // The empty tip appears only when page 1 yielded zero rows. A later empty page
                    // keeps the earlier rows visible.
                    if (page.nowPage == 1 && adapter.getItemCount() == 0){
                        tvNoLog.visibility = View.VISIBLE
                    } else {
                        tvNoLog.visibility = View.GONE
                    }
                } else {
                    loadErrorHandle()
                }
                recyclerView.loadingComplete()
            },
            Response.ErrorListener { volleyError ->
                if (!isShowing) return@ErrorListener
                refreshView.isRefreshing = false
                loadErrorHandle()
            })
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * 加载异常处理
     */
    private fun loadErrorHandle() {
        // Because page is not updated on failure, the status here comes from the last successful
        // response.
        recyclerView.loadingComplete()
        if (page.nowPage < page.totalPage) {
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL)
        } else {
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA)
        }
    }

    /**
     * 构建数据
     */
    private fun buildData(respData: TurntablePrizeLogResponse): List<TurntablePrizeLog> {
        // Each entry with N gifts becomes N rows that share its time and bagName. Only the last
        // row gets true, so 3 gifts give false, false, true. Entries with no gifts add nothing.
        val logs: MutableList<TurntablePrizeLog> = ArrayList()
        for (log in respData.lists) {
            val len = log.giftList.size
            if (len > 0) {
                var i = 0
                while (i < len) {
                    val e = TurntablePrizeLog(log.time, log.bagName,
                        (log.giftList[i] as PrizeGift).giftName,
                        (log.giftList[i] as PrizeGift).giftNum, i == log.giftList.size - 1)
                    logs.add(e)
                    i++
                }
            }
        }
        return logs
    }

    /**
     * 显示对话框
     */
    fun showDialog() {
        // show() runs first, so onCreate initializes the lateinit views before the response
        // listener touches them.
        show()
        requestPrize()
    }

}
