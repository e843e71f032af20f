/*
 * Lets the user choose interest tags from the server's tag list and save them. Tags chosen earlier
 * arrive as the "tags" extra. They seed the adapter and, once the list loads, mark the matching
 * server tags. The adapter's tap callback keeps the title count current. The title bar's right
 * text posts the adapter's selection and, on success, returns it as the "tags" extra with
 * RESULT_OK.
 */
package com.pelvonor.chat.modules.userinfo

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.StatusView
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.userinfo.adapter.UserTagAdapter
import com.pelvonor.chat.modules.userinfo.model.UserTag
import com.pelvonor.chat.utils.ApiUtils
import org.json.JSONObject

// 编辑我的标签
class EditUserTagsActivity: BaseActivity() {

    /**
     * Format for the title bar; getBarTitle fills in the count, so 3 selected tags give
     * 我的标签（3/10）.
     */
    private val title = "我的标签（%d/10）"
    private val adapter = UserTagAdapter()
    /**
     * Read lazily because the intent is only available once the activity runs. The "tags" extra
     * must hold a list of UserTag or the cast throws; without it, nothing starts selected.
     */
    private val myTags: List<UserTag> by lazy {
        if (intent.hasExtra("tags")) {
            intent.getSerializableExtra("tags") as MutableList<UserTag>
        } else {
            arrayListOf()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_user_tags_activity)

        findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(getBarTitle(myTags.size))
        findViewById<TitleBarLayout>(R.id.titleBar).setBarRightText(getString(R.string.save))
        findViewById<TitleBarLayout>(R.id.titleBar).showBarRightText(true)
        // Bar clicks come back to this activity, so the save text lands in onBarRightTextClick.
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)

        findViewById<StatusView>(R.id.statusView).showLoading()
        // Each tag tap reports an Int, and that Int becomes the count shown in the title.
        adapter.setOnTagClickListener { findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(getBarTitle(it)) }
        adapter.setHasSelected(myTags)

        val manager = FlexboxLayoutManager(this)
        manager.setFlexDirection(FlexDirection.ROW)
        manager.flexWrap = FlexWrap.WRAP
        manager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(R.id.rvTags).layoutManager = manager
        findViewById<RecyclerView>(R.id.rvTags).adapter = adapter

        requestData()
    }

    private fun requestData() {
        val request = JsonObjectRequest(ApiUtils.getApiTagList(), null,
            Response.Listener<JSONObject> { response ->
                findViewById<StatusView>(R.id.statusView).hide()
                // True from showErrorCode means the server reported an error, so the error state
                // is shown instead of tags.
                if (MySingleton.showErrorCode(this, response)) {
                    findViewById<StatusView>(R.id.statusView).showErrorStatus()
                } else {
                    val tags = JSON.parseArray(response.optString("tag_list"), UserTag::class.java)
                    setSelected(tags)
                    adapter.refresh(tags)
                }
            },
            Response.ErrorListener { error ->
                MySingleton.showVolleyError(this, error)
                findViewById<StatusView>(R.id.statusView).showErrorStatus()
            })
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Sets is_select = 1, in place, on each server tag equal to a previously chosen one, before
     * the adapter refresh. Equality is UserTag's own, and with duplicates indexOf marks only the
     * first.
     */
    private fun setSelected(paramData: List<UserTag>) {
        if (myTags.isNotEmpty()) {
            for (item in myTags) {
                if (paramData.contains(item)) {
                    paramData[paramData.indexOf(item)].is_select = 1
                }
            }
        }
    }

    private fun getBarTitle(count: Int): String {
        return String.format(title, count)
    }

    override fun onBarRightTextClick() {
        PopLoading.getInstance().show(this)
        // The selection is sent as the "interest" setting.
        val param = mapOf(
            "key" to "interest",
            "value" to adapter.getSelectedStr()
        )
        val postRequest = NormalPostRequest(ApiUtils.getApiUserSet(),
            Response.Listener {
                PopLoading.getInstance().hide(this)
                // Only a response without an error code closes the screen; otherwise the user
                // stays here with the popup hidden.
                if (!MySingleton.showErrorCode(this, it)) {
                    val intent = Intent()
                    intent.putExtras(bundleOf("tags" to adapter.getSelected()))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            },
            Response.ErrorListener {
                PopLoading.getInstance().hide(this)
                MySingleton.showVolleyError(this, it)
                hideStatusBar()
            }, param
        )
        MySingleton.getInstance().sendRequest(postRequest)
    }

}
