/*
 * Lists the cities of one province and returns the tapped city's name to the caller as the "city"
 * extra with RESULT_OK. The province comes in as the "code" extra. loadData fetches the whole
 * city_list object and shows only the array stored under that code.
 */
package com.pelvonor.chat.modules.userinfo

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.StatusView
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.userinfo.adapter.ProvinceAdapter
import com.pelvonor.chat.modules.userinfo.model.Province
import com.pelvonor.chat.utils.ApiUtils

class UserInfoEditCitySelectCityActivity: BaseActivity() {

    private lateinit var adapter: ProvinceAdapter

    /**
     * Without a "code" extra this is 0, and the city list is looked up under the key "0".
     */
    private val provinceCode by lazy { intent.getIntExtra("code", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_city_province)
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)
        findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(R.string.select_city)
        // Tapping the status view after a failure runs loadData again.
        findViewById<StatusView>(R.id.statusView).setOnStatusViewClickListener { loadData() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ProvinceAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The code argument is ignored; only the city name goes back.
        adapter.setOnProvinceListener {_, cityName ->
            val intent = Intent()
            intent.putExtra("city", cityName)
            setResult(RESULT_OK, intent)
            finish()
        }
        loadData()
    }

    private fun loadData() {
        // Shown on every call, so a retry also shows loading.
        findViewById<StatusView>(R.id.statusView).showLoading()
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("city_list"), null,
            Response.Listener { response ->
                findViewById<StatusView>(R.id.statusView).hide()
                if (!MySingleton.showErrorCode(this, response)) {
                    val allCity = response.optJSONObject("city_list")
                    allCity?.let {
                        // City arrays are keyed by the province code as text, so code 11 reads the
                        // entry "11". A response without city_list leaves the adapter untouched.
                        val provinces = JSON.parseArray(it.optString(provinceCode.toString()), Province::class.java)
                        adapter.refresh(provinces)
                    }
                    allCity?.optString(provinceCode.toString())
                } else {
                    findViewById<StatusView>(R.id.statusView).showErrorStatus()
                }
            },
            Response.ErrorListener {
                MySingleton.showVolleyError(this, it)
                findViewById<StatusView>(R.id.statusView).showErrorStatus()
            })
        MySingleton.getInstance().sendRequest(request)
    }
}
