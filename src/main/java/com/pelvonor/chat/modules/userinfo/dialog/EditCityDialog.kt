/*
 * Shows a two-wheel province and city picker and reports the selected names through the Listener.
 * show takes the province list and a JSON object mapping each province code, as a string, to a
 * JSON array of cities. It shows the dialog first so onCreate binds the wheels, then fills the
 * province wheel and the matching city wheel. Stopping the province wheel reloads the city wheel
 * from the stored citiesObj.
 */
package com.pelvonor.chat.modules.userinfo.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.WheelView
import com.pelvonor.chat.modules.userinfo.model.Province
import org.json.JSONObject

class EditCityDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    private lateinit var wvProvince: WheelView
    private lateinit var wvCity: WheelView

    private var listener: Listener? = null

    /**
     * Kept from the last show call so the province wheel's listener can map a stopped index back
     * to a province code.
     */
    private var provincesList: ArrayList<Province> = arrayListOf()
    private var citiesObj: JSONObject = JSONObject()

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_city)
        wvProvince = findViewById(R.id.wv_province)
        wvCity = findViewById(R.id.wv_city)
        val window = window!!
        val lp = window.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            dismiss()
            // Passes the wheels' displayed text, not codes, so the caller gets names.
            listener?.onSaveEditClick(wvProvince.selectedText, wvCity.selectedText)
        }
        wvProvince.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(wheelView: WheelView, id: Int, text: String?) {
                // An empty current city means the new province's list starts at its first city.
                setCities(provincesList[id].code.toString(),"")
            }

            override fun selecting(wheelView: WheelView, id: Int, text: String?) {
            }
        })
    }

    fun show(provinces: ArrayList<Province>, cities: JSONObject, currProvince: String, currCity: String){
        show()
        this.provincesList = provinces
        this.citiesObj = cities
        val provincesStrList = ArrayList<String>()
        // Stays 0 when currProvince matches no name, so the first province is preselected; with
        // duplicate names the last match wins.
        var provinceSelectIndex = 0
        for ((i,item) in provinces.withIndex()){
            provincesStrList.add(item.name)
            if (currProvince == item.name){
                provinceSelectIndex = i
            }
        }
        wvProvince.setData(provincesStrList)
        wvProvince.setDefault(provinceSelectIndex)
        setCities(provinces[provinceSelectIndex].code.toString(), currCity)
    }

    private fun setCities(provinceCode: String, currCity: String){
        // Each city entry is parsed into the Province model and only its name is used; cityIndex
        // follows the same rule as the province index, defaulting to 0.
        val citiesList = JSON.parseArray(citiesObj.get(provinceCode).toString(), Province::class.java)
        val citiesStrList = ArrayList<String>()
        var cityIndex = 0
        for ((i,item) in citiesList.withIndex()){
            citiesStrList.add(item.name)
            if (currCity == item.name){
                cityIndex = i
            }
        }
        wvCity.setData(citiesStrList)
        wvCity.setDefault(cityIndex)
    }

    interface Listener {
        fun onSaveEditClick(province: String, city: String)
    }
}
