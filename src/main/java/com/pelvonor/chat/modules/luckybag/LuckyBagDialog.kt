/*
 * Shows the lucky-bag popup, fills it from cached data or a network request, and opens a bag when
 * the layout reports a go click. The close button clears the layout's webp cache before
 * dismissing. A purchase saves the bag id and count to preferences, posts the open request, and
 * shows the prize dialog no sooner than webpPlayDuration after the request was queued. An empty
 * cache, an empty data array, a server error code or a network error dismisses the dialog.
 */
package com.pelvonor.chat.modules.luckybag

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.customview.dialog.LuckyBagAwardDialog
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.model.LuckyBagGift
import com.pelvonor.chat.modules.luckybag.listener.LuckyBagLayoutListener
import com.pelvonor.chat.modules.luckybag.model.LuckyBagData
import com.pelvonor.chat.modules.luckybag.view.LuckyBagLayout
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil

import org.json.JSONObject

class LuckyBagDialog : DialogFragment() {
    /**
     * Minimum milliseconds between sending the open request and showing the prize, in the same
     * unit as System.currentTimeMillis.
     */
    private val webpPlayDuration =2000
    /**
     * Set in doBuy right after the open request is queued; the success handler measures elapsed
     * time from it.
     */
    private var startRequestTime = 0L
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_lucky_bag, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            view.findViewById<LuckyBagLayout>(R.id.luckyBagLayout).clearWebpCache()
            dismiss()
        }
        // The layout reports the chosen bag id and open count through this listener, and each
        // click goes straight to buy.
        view.findViewById<LuckyBagLayout>(R.id.luckyBagLayout)
            .listener = object : LuckyBagLayoutListener {
                override fun onGoClick(bagId: String, number: Int) {
                    buy(bagId, number)
                }

            }
        loadData()
    }

    private fun buy(bagId: String, number: Int) {
        // The count and id are stored before the request is sent, so they stay saved even if the
        // request later fails.
        AppPreferenceManager.getInstance().saveLuckyBagBuyCount(number)
        AppPreferenceManager.getInstance().saveLuckyBagBuyId(bagId)
        doBuy(bagId, number)
    }

    private fun doBuy(bagId: String, number: Int) {
        val params: MutableMap<String, String> = HashMap()
        params["bag_id"] = bagId
        params["open_num"] = number.toString()
        val request = NormalPostRequest(ApiUtils.openLuckyBag(""), { response ->
            try {
                // The layout's buying flag is cleared on both the success and error paths, before
                // the error-code check.
                view?.findViewById<LuckyBagLayout>(R.id.luckyBagLayout)?.buying = false
                if (!MySingleton.showErrorCode(context, response)) {
                    // Example: the response arrives 500 ms after sending, so duration is 500,
                    // below 2000, and the prize dialog is posted with a 1500 ms delay; a 2300 ms
                    // response shows it at once.
                    val duration=System.currentTimeMillis()-startRequestTime
                    if (duration>=webpPlayDuration){
                        showPrizeDialog(response)
                    }else{
                        // Let the opening animation finish before showing the prize
                        requireView().findViewById<LuckyBagLayout>(R.id.luckyBagLayout).postDelayed({
                            showPrizeDialog(response)
                        },webpPlayDuration-duration)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, { error ->
            view?.findViewById<LuckyBagLayout>(R.id.luckyBagLayout)?.buying = false
            MySingleton.showVolleyError(context, error)
        }, params)
        MySingleton.getInstance().sendRequest(request)
        startRequestTime=System.currentTimeMillis()
    }

    private fun showPrizeDialog(response: JSONObject) {
        // Reads the "list" field of the response as a JSON array of gifts.
        val list: List<LuckyBagGift?> =
            JSON.parseArray(response.optString("list"), LuckyBagGift::class.java)
        // The award dialog is attached to the application's top activity rather than to this
        // fragment, and it receives its data only after show().
        val dialog = LuckyBagAwardDialog(MyApplication.getInstance().topAct, R.style.transDialog)
        dialog.show()
        dialog.setData(list)
    }

    private fun loadData() {
        val luckyBagDataStr = LuckyBagHelper.getInstance().cacheData
        // An empty cache string triggers a network fetch; any other value is parsed as a lucky-bag
        // array.
        if (luckyBagDataStr == "") {
            LogUtil.log("网络数据")
            requestData()
        } else {
            LogUtil.log("缓存数据")
            setupData(luckyBagDataStr)
        }
    }

    private fun setupData(luckyBagDataStr: String) {
        // An empty string means there is nothing to show, so the dialog closes.
        if (luckyBagDataStr != "") {
            val luckyBagData: List<LuckyBagData> =
                JSON.parseArray(luckyBagDataStr, LuckyBagData::class.java)
            bindData(luckyBagData)
        } else {
            dismiss()
        }

    }

    private fun requestData() {
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("lucky_bag_data"), null,
            Response.Listener { response ->
                if (!MySingleton.showErrorCode(context, response)) {
                    val jsonArray =
                        response.optJSONArray("lucky_bag_data")
                    // A missing lucky_bag_data array leaves the dialog open with nothing bound; an
                    // empty array closes it through setupData.
                    if (jsonArray != null) {
                        if (jsonArray.length() == 0) {
                            setupData("")
                        } else {
                            setupData(jsonArray.toString())
                        }
                    }
                } else {
                    // A server error code closes the dialog.
                    dismiss()
                }
            }, { error ->
                MySingleton.showVolleyError(context, error)
                dismiss()

            })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun bindData(luckyBagData: List<LuckyBagData>) {
        // Does nothing if the view is already gone when the data arrives.
        view?.findViewById<LuckyBagLayout>(R.id.luckyBagLayout)?.bindData(luckyBagData)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity, the default dialog is returned without the custom window
        // settings.
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity, R.style.dialog)
        val window: Window? = dialog.window
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later the window gets a translucent status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            val attributes = window.attributes
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.CENTER
            window.attributes = attributes
        }
        // Outside touches do not cancel the dialog, so closing goes through ivClose or the dismiss
        // calls above.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
