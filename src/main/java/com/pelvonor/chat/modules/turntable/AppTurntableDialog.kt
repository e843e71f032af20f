/*
 * Shows a bottom-anchored prize-wheel dialog with up to three tabbed areas, each carrying its own
 * prize list and unit price. Showing it loads the area list from the LuckyBagHelper cache or the
 * server, and dismisses when no areas arrive. A spin posts the area's bag id and a count of 1, 10
 * or 100, updates the coin ticker, rotates the wheel to the first returned prize, then opens
 * TurntablePrizeDialog. The isTurning flag is shared by turn, turnSuc and the request and
 * animation callbacks, and it disables the tabs so the area cannot change while a spin is in
 * flight.
 */
package com.pelvonor.chat.modules.turntable

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.chrome.AppChromeActivity
import com.pelvonor.chat.customview.OnekeyRechargeView
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.modules.luckybag.LuckyBagHelper
import com.pelvonor.chat.modules.turntable.model.TurntableData
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeResponse
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import org.json.JSONObject

class AppTurntableDialog(context: Context) : Dialog(context) {
    private lateinit var tvMyDiamond: TickerView
    private lateinit var tvPrice1: TextView
    private lateinit var tvPrice2: TextView
    private lateinit var tvPrice3: TextView
    private lateinit var rgTab: RadioGroup
    private lateinit var rbTab1: RadioButton
    private lateinit var rbTab2: RadioButton
    private lateinit var rbTab3: RadioButton
    private var ruleUrl: String = ""
    private lateinit var turntableView: TurntableView
    private lateinit var viewTurnNumberContainer: View
    /**
     * True from the moment a spin request is sent until the request fails or the wheel animation
     * ends; it blocks repeat spins and tab changes.
     */
    private var isTurning = false
    /**
     * Spin animation length in milliseconds.
     */
    private val turningDuration = 5600L
    /**
     * A factor of 2 makes the wheel slow down more sharply than the default deceleration, so it
     * eases into the prize sector.
     */
    private val interpolator = DecelerateInterpolator(2f)
    private var turntableData: MutableList<TurntableData> = ArrayList()
    /**
     * super.show() runs onCreate on first display, so all lateinit views are bound before loadData
     * and its callbacks use them.
     */
    override fun show() {
        super.show()
        loadData()
    }

    /**
     * An empty cache string means nothing cached, so the full data set is fetched; otherwise the
     * cached areas are used and only the coin balance is refreshed, without ticker animation.
     */
    private fun loadData() {
        val cacheData = LuckyBagHelper.getInstance().cacheData
        if (cacheData == "") {
            LogUtil.log("网络数据")
            requestData()
        } else {
            LogUtil.log("缓存数据")
            setupData(cacheData)
            //刷新用户金币
            requestMyCoins(false)
        }
    }

    private fun requestData() {
        // One user-info call fetches areas, balance and rule URL together; a server error code or
        // network error closes the dialog.
        val request = JsonObjectRequest(
            ApiUtils.getApiUserInfo("lucky_bag_data|coins|turnplate_rule_url"), null, Response.Listener { response ->
                if (!MySingleton.showErrorCode(context, response)) {
                    ruleUrl = response.optString("turnplate_rule_url")
                    val data = response.optJSONArray("lucky_bag_data")
                    // A missing lucky_bag_data array skips setupData entirely, while an empty
                    // array goes through setupData("") and dismisses.
                    data?.let {
                        if (it.length() == 0) {
                            setupData("")
                        } else {
                            setupData(it.toString())
                        }
                    }

                    val coins = response.optString("coins")
                    tvMyDiamond.setText(OtherUtils.format3Num(coins))
                } else {
                    this@AppTurntableDialog.dismiss()
                }
            }, Response.ErrorListener { error ->
                MySingleton.showVolleyError(context, error)
                this@AppTurntableDialog.dismiss()
            })
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Parses the area JSON, reselects the area last spun (stored by bag id in preferences) or
     * falls back to the first, fills the wheel and prices, and checks the matching tab. If the
     * string is empty or parses to no areas, the dialog closes.
     */
    private fun setupData(luckyBagDataStr: String) {
        if (luckyBagDataStr.isEmpty()) {
            this@AppTurntableDialog.dismiss()
            return
        }
        turntableData = JSON.parseArray(luckyBagDataStr,TurntableData::class.java)
        if (turntableData.isNotEmpty()){
            val bagId = AppPreferenceManager.getInstance().getTurntableTurnId()
            var defaultSelectedIndex = -1
            if (bagId.isNotEmpty()){
                defaultSelectedIndex = turntableData.indexOfFirst { it.giftList.id == bagId }
            }
            // Covers both "no stored id" and "stored id not in the current list", since
            // indexOfFirst returns -1 when nothing matches.
            if (defaultSelectedIndex < 0){
                defaultSelectedIndex = 0
            }
            rgTab.visibility = View.VISIBLE
            viewTurnNumberContainer.visibility = View.VISIBLE
            updateUI(turntableData[defaultSelectedIndex])
            // Checking a tab also fires the RadioGroup listener, which calls updateUI again for
            // the same area. Indexes above 2 have no tab, so none is checked.
            when(defaultSelectedIndex){
                0 -> {rgTab.check(R.id.rb_area_1)}
                1 -> {rgTab.check(R.id.rb_area_2)}
                2 -> {rgTab.check(R.id.rb_area_3)}
            }
            return
        }
        this@AppTurntableDialog.dismiss()

    }

    private fun setupTurnBtn(currentTab:Int){
        tvPrice1.text = String.format(context.resources.getString(R.string.turntable_price),turntableData[currentTab].giftList.price)
        tvPrice2.text = String.format(context.resources.getString(R.string.turntable_price),(turntableData[currentTab].giftList.price.toInt()*10).toString())
        tvPrice3.text = String.format(context.resources.getString(R.string.turntable_price),(turntableData[currentTab].giftList.price.toInt()*100).toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_turntable_app)
        initWindow()
        initViews()
        // Stops any running spin and resets the angle so the next opening starts from rest.
        setOnDismissListener {
            turntableView.animate().cancel()
            turntableView.rotation = 0f
        }
    }

    private fun initViews() {
        tvMyDiamond = findViewById(R.id.tv_my_diamond)

        tvMyDiamond.setCharacterLists(TickerUtils.provideNumberList())
        turntableView = findViewById(R.id.turntable)
        tvPrice1 = findViewById(R.id.tv_price_1)
        tvPrice2 = findViewById(R.id.tv_price_2)
        tvPrice3 = findViewById(R.id.tv_price_3)
        viewTurnNumberContainer = findViewById(R.id.ll_num_container)

        rgTab = findViewById(R.id.rg_tab)
        rbTab1 = findViewById(R.id.rb_area_1)
        rbTab2 = findViewById(R.id.rb_area_2)
        rbTab3 = findViewById(R.id.rb_area_3)
        // Maps each tab to an area index; updateTurntableData ignores tabs beyond the loaded list.
        rgTab.setOnCheckedChangeListener { radioGroup, checkedId ->
            when(checkedId){
                R.id.rb_area_1 -> {
                    updateTurntableData(0)
                }
                R.id.rb_area_2 -> {
                    updateTurntableData(1)
                }
                R.id.rb_area_3 -> {
                    updateTurntableData(2)
                }
            }
        }

        findViewById<View>(R.id.iv_close).setOnClickListener {
            close()
        }
        findViewById<View>(R.id.iv_help).setOnClickListener {
            AppChromeActivity.showWebView(
                context,
                "转盘规则",
                ruleUrl
            )
        }
        tvMyDiamond.setOnClickListener {
            recharge()
        }
        findViewById<View>(R.id.iv_recharge).setOnClickListener {
            recharge()
        }
        // Click targets for single, ten and hundred spins; the number becomes open_num in the
        // request.
        findViewById<View>(R.id.ll_turn_1).setOnClickListener {
            turn(1)
        }
        findViewById<View>(R.id.ll_turn_2).setOnClickListener {
            turn(10)
        }
        findViewById<View>(R.id.ll_turn_3).setOnClickListener {
            turn(100)
        }
        findViewById<View>(R.id.ll_prize_log).setOnClickListener {
            TurntablePrizeLogDialog(context).showDialog()
        }
    }

    /**
     * After a recharge completes, the balance is refetched and animated on the ticker.
     */
    private fun recharge(){
        OnekeyRechargeView.getInstance().show(MyApplication.getInstance().topAct,"turntable"){
            LogUtil.log("充值之后刷新金币")
            //充值之后更新我的钻石数
            requestMyCoins(true)
        }
    }

    /**
     * Tabs are enabled exactly when no spin is running.
     */
    private fun enableTab() {
        rbTab1.isEnabled = !isTurning
        rbTab2.isEnabled = !isTurning
        rbTab3.isEnabled = !isTurning
    }

    /**
     * Only runs when areas are loaded and no spin is active; the flag is set before the request so
     * rapid taps cannot send two spins.
     */
    private fun turn(type: Int) {
        if (turntableData.size == 0) return
        if (isTurning) return
        isTurning = true
        enableTab()

        val params = HashMap<String, String>()
        val area = getCurrentArea()
        params["bag_id"] = area.giftList.id
        params["open_num"] = type.toString()
        // The bag id is saved before the request goes out, so the next opening reselects this area
        // even if the spin fails.
        AppPreferenceManager.getInstance().setTurntableTurnId(area.giftList.id)

        val request = NormalPostRequest(
            ApiUtils.openLuckyBag(""), Response.Listener<JSONObject> { response ->
                try {
                    // Every path that does not reach turnSuc clears isTurning and re-enables the
                    // tabs here, including a parse exception.
                    if (!MySingleton.showErrorCode(context, response)) {
                        val turnReward = JSON.parseObject(response.toString(), TurntablePrizeResponse::class.java)
                        OtherUtils.setNumberTxt(tvMyDiamond, OtherUtils.format3Num(turnReward.coins))
                        turnSuc(turnReward)
                    } else {
                        isTurning = false
                        enableTab()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isTurning = false
                    enableTab()
                }
            }, Response.ErrorListener { error ->
                isTurning = false
                enableTab()
                MySingleton.showVolleyError(context, error)
            }, params
        )
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * An empty prize list ends the spin immediately. Otherwise the rotation is reset to 0 first,
     * so the animation target below is an absolute angle from rest rather than added to a previous
     * spin.
     */
    private fun turnSuc(result: TurntablePrizeResponse) {
        if (result.list.size == 0) { isTurning = false; enableTab(); return }
        turntableView.animate().cancel()
        turntableView.rotation = 0f
        val prize = result.list[0]
        // Finds the first returned prize in the current area's list; if its giftId is absent,
        // index stays 0. Worked angles: index 0 gives (8-5)*45 + 1440 = 1575°, index 3 gives 0 +
        // 1440 = 1440°, and index 7 gives (8-12)*45 + 1440 = 1260°.
        var index = 0
        for (i in 0 until getCurrentArea().giftList.prize.size) {
            if (prize.giftId == getCurrentArea().giftList.prize[i].giftId) {
                index = i
                break
            }
        }
        // eight 45° sectors, four full turns before stopping on the prize
        turntableView.animate().rotation((8 - (index + 1 + 4)) * 45 + 360 * 4f)
            .setDuration(turningDuration).setInterpolator(interpolator).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The flag is cleared only when the wheel stops; the prize dialog follows 100 ms
                // later, posted on the wheel view.
                override fun onAnimationEnd(animation: Animator) {
                    isTurning = false
                    enableTab()
                    turntableView.postDelayed({
                        TurntablePrizeDialog(context).showDialog(result.list)
                    },100)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()
    }

    /**
     * Refreshes the balance and rule URL. Success is judged by status "ok" rather than
     * showErrorCode, and failures are only logged. The animate flag chooses between the animated
     * ticker update and an immediate set.
     */
    private fun requestMyCoins(animate: Boolean){
        val request = JsonObjectRequest(ApiUtils.getApiUserInfo("coins|turnplate_rule_url"), null, Response.Listener { response ->
            if ("ok" == response.optString("status")) {
                val coins = response.optString("coins")
                ruleUrl = response.optString("turnplate_rule_url")
                if (animate){
                    OtherUtils.setNumberTxt(tvMyDiamond, OtherUtils.format3Num(coins))
                } else{
                    tvMyDiamond.setText(OtherUtils.format3Num(coins),false)
                }
            }
        }, Response.ErrorListener { it.printStackTrace() })
        MySingleton.getInstance().sendRequest(request)
    }

    private fun updateTurntableData(index: Int) {
        if (turntableData.size > index){
            updateUI(turntableData[index])
        }
    }

    /**
     * The 10x and 100x prices come from parsing the unit price as an Int. For example, a price of
     * "20" shows as 20, 200 and 2000.
     */
    private fun updateUI(item: TurntableData){
        turntableView.setData(item.giftList.prize)
        tvPrice1.text = String.format(context.resources.getString(R.string.turntable_price),item.giftList.price)
        tvPrice2.text = String.format(context.resources.getString(R.string.turntable_price),(item.giftList.price.toInt()*10).toString())
        tvPrice3.text = String.format(context.resources.getString(R.string.turntable_price),(item.giftList.price.toInt()*100).toString())
    }

    /**
     * Maps the checked tab to an area index. Any other id, including none checked, maps to index
     * 2.
     */
    private fun getCurrentArea(): TurntableData {
        return turntableData[when(rgTab.checkedRadioButtonId){
            R.id.rb_area_1 -> 0
            R.id.rb_area_2 -> 1
            else -> 2
        }]
    }

    private fun close() {
        this.dismiss()
    }

    /**
     * Styles the dialog as a full-width bottom sheet: transparent background, no decor padding,
     * height wrapping the content, a light 0.2 dim, and BSheetDialog enter/exit animations.
     */
    private fun initWindow() {
        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            val p = window.attributes
            p.height = WindowManager.LayoutParams.WRAP_CONTENT
            p.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = p
            window.setDimAmount(0.2f)
            window.setWindowAnimations(R.style.BSheetDialog)
        }

    }

}
