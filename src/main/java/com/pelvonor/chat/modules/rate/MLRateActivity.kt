/*
 * Shows the user's rate page: one request fetches the rate data and the level list together, then
 * the header views and the task list are filled from them. onCreate builds the list and the click
 * handlers before calling request(), and a tap on statusView shows loading again and repeats the
 * request. The parsed response is kept in data and levelData, and both dialogs read from these.
 * Until a successful response has been stored, tapping tvAddRate or tvBaseRate does nothing.
 */
package com.pelvonor.chat.modules.rate

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.model.LevelModel
import com.pelvonor.chat.modules.rate.adapter.RateTaskAdapter
import com.pelvonor.chat.modules.rate.dialog.RateLevelDialog
import com.pelvonor.chat.modules.rate.dialog.RateYesterdayTaskDialog
import com.pelvonor.chat.modules.rate.model.RateResponse
import com.pelvonor.chat.modules.rate.model.RateTaskItem
import com.pelvonor.chat.modules.rate.model.RateTaskItemViewType
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils

import kotlinx.android.synthetic.main.activity_mlrate.*

/**
 * 提成
 *
 */
class MLRateActivity : BaseActivity() {

    // Parsed "new_rate_data" payload. It stays null until a successful response, and setupData and
    // showYesterdayTask return early while it is null.
    private var data: RateResponse? = null

    // Parsed "live_level_list" payload. Only the level dialog reads it.
    private var levelData: List<LevelModel>? = null
    // Assigned in initView, which onCreate runs before the first request() call.
    private lateinit var adapter: RateTaskAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mlrate)

        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(R.string.rate_anchor)
        statusView.showLoading()
        // The retry path starts over from the loading state, so a second failure shows the error
        // status again through the error callback.
        statusView.setOnStatusViewClickListener {
            statusView.showLoading()
            request()
        }
        // initView runs first so the adapter and click listeners exist before any response can
        // reach setupData.
        initView()
        request()
    }

    private fun setupData() {
        val rateData = data ?: return
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(rateData.avatar))
        tvTodayTotalRate.text = rateData.topText
        levelView.setLiveLevel(rateData.liveLevel)
        tvBaseRate.text = rateData.topLeftRate
        tvAddRate.text = rateData.topRightRate
        setupRateTaskData(rateData)
    }

    // Builds rows in a fixed order: the explain title, one desc row per explain line, then the
    // today title and one task row per task. The explain block is left out when explainList is
    // empty. Example: 2 explain lines and 3 tasks give 1+2+1+3 = 7 rows.
    private fun setupRateTaskData(data: RateResponse) {
        val items = arrayListOf<RateTaskItem>()
        if (data.explainList.isNotEmpty()) {
            items.add(RateTaskItem(RateTaskItemViewType.TYPE_TITLE).apply {
                title = data.explainTitle!!
            })
            data.explainList.forEach {
                items.add(RateTaskItem(RateTaskItemViewType.TYPE_DESC).apply {
                    desc = it
                })
            }
        }

        items.add(RateTaskItem(RateTaskItemViewType.TYPE_TITLE).apply {
            title = data.todayRateTaskTitle
        })

        data.todayRateTaskList.forEach {
            items.add(RateTaskItem(RateTaskItemViewType.TYPE_TASK).apply {
                rateTask = it
            })
        }
        adapter.refresh(items)
    }

    private fun request() {
        val jsonRequest = JsonObjectRequest(
            ApiUtils.getApiUserInfo("new_rate_data|live_level_list&type=live"),
            null,
            { response ->
                statusView.hide()
                // When showErrorCode returns true, nothing is parsed, and data, levelData and the
                // screen keep their earlier values.
                if (!MySingleton.showErrorCode(this, response)) {
                    data = JSON.parseObject(
                        response.optString("new_rate_data")
                        , RateResponse::class.java
                    )
                    // Each successful response replaces the earlier list, so the level dialog
                    // always opens with the latest one.
                    levelData = JSON.parseArray(
                        response.optString("live_level_list"),
                        LevelModel::class.java
                    )
                    setupData()
                }
            },
            {
                // On a network failure the fields are left as they were, and the error status view
                // offers the retry click set in onCreate.
                MySingleton.showVolleyError(this, it)
                statusView.showErrorStatus()
            }
        )
        // The request is only queued here, and either callback runs later.
        MySingleton.getInstance().sendRequest(jsonRequest)
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RateTaskAdapter()
        recyclerView.adapter = adapter

        setClick()
    }

    private fun setClick() {
        tvAddRate.setOnClickListener {
            showYesterdayTask()
        }

        tvBaseRate.setOnClickListener {
            showLevelDialog()
        }
    }

    //展示昨日任务详情
    private fun showYesterdayTask() {
        // Only rows already in data are used, so the dialog reflects the last successful response.
        val tmpData = data ?: return
        val items = arrayListOf<RateTaskItem>()
        // The dialog gets task rows only, with no title rows, because the title is passed to
        // show() as its own argument.
        tmpData.yesterdayRateTaskList.forEach {
            items.add(RateTaskItem(RateTaskItemViewType.TYPE_TASK).apply {
                rateTask = it
            })
        }
        RateYesterdayTaskDialog(this).show(
            tmpData.yesterdayRateTaskTitle
            , items
        )
    }

    //等级对应提成
    private fun showLevelDialog() {
        // Returns quietly when no level list has been parsed yet.
        val tmpData = levelData ?: return

        RateLevelDialog(this).show(tmpData as ArrayList)
    }
}
