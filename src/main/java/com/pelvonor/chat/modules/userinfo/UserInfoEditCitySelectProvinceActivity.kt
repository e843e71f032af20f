/*
 * Lets the user pick a province, then a city, and saves both to the profile. Tapping a province
 * stores its name and code and starts UserInfoEditCitySelectCityActivity with that code. The city
 * screen's result arrives in onActivityResult, which hands the city to saveCity. saveCity posts
 * the stored province name with the city and, on success, returns only the city as the "city"
 * extra with RESULT_OK.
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
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.StatusView
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.userinfo.adapter.ProvinceAdapter
import com.pelvonor.chat.modules.userinfo.model.Province
import com.pelvonor.chat.utils.ApiUtils

class UserInfoEditCitySelectProvinceActivity: BaseActivity() {

    private lateinit var adapter: ProvinceAdapter
    /**
     * Request code for the city screen; onActivityResult ignores results carrying any other code.
     */
    private val reqCityCode = 100
    /**
     * Empty until a province is tapped. saveCity sends whatever it holds, so it must be set before
     * the city screen starts.
     */
    private var selectProvinceName = ""
    private var selectProvinceCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_city_province)
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)
        findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(R.string.select_province)
        // Tapping the status view after a failure reloads the province list.
        findViewById<StatusView>(R.id.statusView).setOnStatusViewClickListener { loadData() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ProvinceAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Province and city lists share ProvinceAdapter; here the code is kept for the city
        // screen's lookup.
        adapter.setOnProvinceListener {code, provinceName ->
            selectProvinceName = provinceName
            selectProvinceCode = code
            val intent = Intent(this, UserInfoEditCitySelectCityActivity::class.java)
            intent.putExtra("code", code)
            startActivityForResult(intent, reqCityCode)
        }
        loadData()
    }

    private fun loadData() {
        findViewById<StatusView>(R.id.statusView).showLoading()
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("province_list"), null,
            Response.Listener { response ->
                findViewById<StatusView>(R.id.statusView).hide()
                if (!MySingleton.showErrorCode(this, response)) {
                    // Provinces come straight from the response's province_list array.
                    val provinces = JSON.parseArray(response.optString("province_list"), Province::class.java)
                    adapter.refresh(provinces)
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled city screen, or one that returns no data, leaves this screen open and saves
        // nothing.
        if (data != null && resultCode == RESULT_OK && requestCode == reqCityCode) {
            val city = data.getStringExtra("city")
            // A missing "city" extra skips the save.
            city?.let { saveCity(it) }
        }
    }

    private fun saveCity(city: String) {
        val param = mapOf(
            "province" to selectProvinceName,
            "city" to city
        )
        PopLoading.getInstance().show(this)
        val request = NormalPostRequest(ApiUtils.getUpdateUserInfo(),
            Response.Listener {
                PopLoading.getInstance().hide(this)
                // An error-code response keeps the screen open with the popup hidden, so the user
                // can pick again.
                if (!MySingleton.showErrorCode(this, it)) {
                    val intent = Intent()
                    intent.putExtra("city", city)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            },
            Response.ErrorListener {
                // Network failures hide the popup and report the error without leaving the screen.
                PopLoading.getInstance().hide(this)
                MySingleton.showVolleyError(this, it)
            },
            param
        )
        MySingleton.getInstance().sendRequest(request)
    }

}
