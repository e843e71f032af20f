/*
 * Runs a two-step real-name flow: the user binds a phone number with an SMS code, then submits an
 * ID card number and name. onCreate takes the phone from the intent, or fetches it from the server
 * when the extra is absent. initStatus then picks the step, and a non-empty phone skips straight
 * to step 2. The next button dispatches on step: bindPhoneSuc advances to step 2, and bindCardId
 * finishes the activity on success. countDownSeconds is shared between the send-code button and
 * CountDownHandler, where 60 means idle and each message ticks countDown once.
 */
package com.pelvonor.chat.modules.auth

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.PreferenceManager2
import com.pelvonor.chat.UserHelper
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.IdcardValidator
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

import java.lang.ref.WeakReference

// 预认证：先绑定手机号，再绑定身份证
class PreAuthActivity : BaseActivity(), TitleBarLayout.OnBarClickListener {
    /**
     * Read only by the next-button click; written by initStatus and bindPhoneSuc.
     */
    private var step = 1//当前绑定流程 1绑手机 2绑身份证
    /**
     * 60 doubles as the "no countdown running" marker, checked by afterTextChanged and
     * getValidateCode. countDown and resetGetValidateCodeButton put it back to 60.
     */
    private var countDownSeconds = 60
    /**
     * Each message sent to this handler, whatever its what value, runs one countDown tick on the
     * activity.
     */
    private val handler: CountDownHandler = CountDownHandler(this)
    /**
     * "-" means the number is still unknown and must be fetched; an empty string means no phone is
     * bound yet.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_auth)
        findViewById<TitleBarLayout>(R.id.titleBar).setBarTitle(R.string.real_name_auth)
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)

        // If the extra is missing the value becomes "-". If the extra exists but holds null it
        // becomes "", which later selects step 1.
        phone = if (intent.hasExtra("phone"))
            intent.getStringExtra("phone")?:""
        else "-" //未传入手机号，需向后台查询

        initView()

        // When the phone must be fetched, initStatus runs only after the response arrives. Until
        // then the step panels keep their layout defaults.
        if ("-" == phone) {
            findViewById<TitleBarLayout>(R.id.titleBar).postDelayed(Runnable {
                requestPhone()
            }, 100)
        } else {
            initStatus()
        }
        // Listeners are attached on both paths, so tapping next before requestPhone answers still
        // uses step 1 and calls bindPhone.
        setClick()
    }

    //从后台查询当前绑定的手机号
    private fun requestPhone() {
        PopLoading.getInstance().show(this)

        val request = JsonObjectRequest(
            ApiUtils.getApiUserInfo("phone"),
            null, {
                PopLoading.getInstance().hide(this)
                // The response counts as success only when showErrorCode returns false. optString
                // gives "" for a missing key, which leads initStatus to step 1.
                if (!MySingleton.showErrorCode(this, it)) {
                    phone = it.optString("phone")
                    initStatus()
                }
            }, {
                PopLoading.getInstance().hide(this)
                // On a network error phone stays "-" and initStatus is never called.
                MySingleton.showVolleyError(this, it)
            })

        MySingleton.getInstance().sendRequest(request)
    }

    private fun initView() {
        //监听输入框，控制发送验证码按钮的可用状态
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null)
                    // The button needs at least 11 characters and no running countdown. For
                    // example, 11 digits typed while countDownSeconds is 45 leave it disabled.
                    findViewById<TextView>(R.id.tvSendCode).isEnabled = s.length >= 11 && countDownSeconds == 60
            }
        })
    }

    private fun setClick() {
        findViewById<TextView>(R.id.tvSendCode).setOnClickListener {
            // A manual tap sends no captcha data; only the captcha callback re-enters with real
            // values.
            getValidateCode(false, "", "", "", "", "")
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            if (step == 1) {
                bindPhone()
            } else if (step == 2) {
                bindCardId()
            }
        }
    }

    private fun bindCardId() {
        // The ID number is checked before the name, and either failure returns before the loading
        // popup is shown.
        if (!IdcardValidator.isValidatedAllIdcard(findViewById<EditText>(R.id.etId).text.toString())) {
            ToastUtils.getInstance().showToast("请输入正确的身份证号码")
            return
        }

        if (findViewById<EditText>(R.id.etName).text.isEmpty()) {
            ToastUtils.getInstance().showToast("请输入姓名")
            return
        }

        PopLoading.getInstance().show(this)

        val map = mapOf(
            "card_id" to findViewById<EditText>(R.id.etId).text.toString(),
            "card_name" to findViewById<EditText>(R.id.etName).text.toString()
        )

        val request = NormalPostRequest(
            ApiUtils.getApiAuthPreCreate(""),
            Response.Listener {
                PopLoading.getInstance().hide(this)
                if (!MySingleton.showErrorCode(this, it)) {

                    // Only a returned gender of 1 or 2 that differs from the stored one is saved
                    // and resets the mask and pay flags. A value of 0 or anything else is ignored.
                    if (it.has("gender")) {
                        val gender = it.optInt("gender", 0)
                        if (
                            (gender == 1 || gender == 2)
                            && gender != PreferenceManager.getInstance().userGender
                        ) {
                            //以返回值为准
                            PreferenceManager.getInstance()
                                .setUserGender(gender)
                            PreferenceManager2.getInstance().setFirstPayClose(false)
                            //视频、语音 蒙层提醒刷新
                            PreferenceManager2.getInstance().setAvchatMask(false)
                            PreferenceManager2.getInstance().setAvchatMaskTips(true)
                        }
                    }

                    // The user info is refreshed and a toast is shown before the activity closes.
                    UserHelper.getInstance().refreshUserInfo()
                    ToastUtils.getInstance().showToast(this, getString(R.string.auth_success))
                    finish()
                }
            },
            Response.ErrorListener {
                PopLoading.getInstance().hide(this)
                MySingleton.showVolleyError(this, it)
            },
            map
        )

        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Both step indicators start reset to step 1, then the phone check decides whether to mark
     * step 2 and swap the visible panel.
     */
    private fun initStatus() {
        findViewById<TextView>(R.id.tvStepOne).isSelected = true
        findViewById<TextView>(R.id.tvStepPhoneAuth).isSelected = true
        findViewById<TextView>(R.id.tvStepTwo).isSelected = false
        findViewById<TextView>(R.id.tvStepId).isSelected = false

        if (phone.isNotEmpty()) { //绑过手机，直接跳到要求输入身份证步骤
            findViewById<TextView>(R.id.tvStepTwo).isSelected = true
            findViewById<TextView>(R.id.tvStepId).isSelected = true
            findViewById<ProgressBar>(R.id.pbStep).progress = 100
            step = 2
            findViewById<ConstraintLayout>(R.id.clBindId).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clBindPhone).visibility = View.GONE
        } else {
            step = 1
            findViewById<ProgressBar>(R.id.pbStep).progress = 50
            findViewById<ConstraintLayout>(R.id.clBindId).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clBindPhone).visibility = View.VISIBLE
        }
    }

    /**
     * The first call passes false and empty strings. The captcha callback calls again with true
     * plus the app id, ticket, rand string, route and key.
     */
    private fun getValidateCode(
        isHaveTCaptcha: Boolean,
        captchaAppId: String,
        captchaTicket: String,
        captchaRandStr: String,
        route: String,
        key: String
    ) {
        // Repeat taps during a countdown are dropped. The captcha retry bypasses this check
        // because the countdown is already running by then.
        if (!isHaveTCaptcha && countDownSeconds != 60) {
            return
        }

        // Only the length is checked, not whether the text is all digits.
        if (findViewById<EditText>(R.id.etPhone).text.toString().length < 11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone))
            return
        }

        val that = this
        // time is in seconds. The hash input is the literal prefix, then the phone text, then the
        // time. For phone 13800000000 at time 100 the input is "SMS_HASH_SALT13800000000100".
        val time = System.currentTimeMillis() / 1000
        val hash = OtherUtils.md5_code(
            "SMS_HASH_SALT" +
                    findViewById<EditText>(R.id.etPhone).text + time
        )

        val map: MutableMap<String, String> = ArrayMap()
        map["scene"] = "change_phone"
        map["phone_code"] = "86"
        map["phone"] = findViewById<EditText>(R.id.etPhone).text.toString()
        map["time"] = time.toString()
        map["hash"] = hash

        // The five c_ fields are added only when a captcha app id was supplied.
        if (captchaAppId.isNotEmpty()) {
            map["c_id"] = captchaAppId
            map["c_route"] = route
            map["c_key"] = key
            map["c_ticket"] = captchaTicket
            map["c_rand"] = captchaRandStr
        }

        val request = NormalPostRequest(
            ApiUtils.getSmsCode(),
            Response.Listener {
                // A status of "ok" needs no action because the countdown was already started when
                // the request was sent.
                if ("ok" != it.optString("status")) {
                    //err_code = need_captcha的时候，返回err_msg_detail，里面有验证码的route和key
                    if ("need_captcha" == it.optString("err_code")) {
                        val errMsgDetail = it.optJSONObject("err_msg_detail")
                        if (errMsgDetail != null) {
                            val captchaRoute = errMsgDetail.optString("route")
                            val captchaKey = errMsgDetail.optString("key")
                            MySingleton.getInstance()
                                .showTCaptchaDialog(
                                    that,
                                    "",
                                    captchaRoute,
                                    captchaKey
                                ) { appId, ticket, randStr ->
                                getValidateCode(
                                    true,
                                    appId,
                                    ticket,
                                    randStr,
                                    captchaRoute,
                                    captchaKey
                                )
                            }
                        } else {
                            // If need_captcha comes without details, or any other error occurs,
                            // pending ticks are cancelled and the button is re-enabled before the
                            // error is shown.
                            handler.removeMessages(1)
                            resetGetValidateCodeButton()
                            MySingleton.showErrorCode(that, it)
                        }
                    } else {
                        handler.removeMessages(1)
                        resetGetValidateCodeButton()
                        MySingleton.showErrorCode(that, it)
                    }
                }
            },
            Response.ErrorListener {
                // On a network failure the countdown is also stopped, so the user can request a
                // code again at once.
                MySingleton.showVolleyError(that, it)
                handler.removeMessages(1)
                resetGetValidateCodeButton()
            },
            map
        )

        MySingleton.getInstance().sendRequest(request)

        // The countdown starts right after sending, before any response, and only on the first
        // attempt. sendEmptyMessage makes the first tick immediate, taking 60 to 59.
        if (!isHaveTCaptcha) {
            countDownSeconds = 60
            handler.sendEmptyMessage(1)
        }
    }

    private fun resetGetValidateCodeButton() {
        // Setting the value back to 60 clears the running marker that afterTextChanged and
        // getValidateCode check. The button's enabled state then depends only on the phone length.
        countDownSeconds = 60
        findViewById<TextView>(R.id.tvSendCode).isEnabled =
            findViewById<EditText>(R.id.etPhone).text.toString().length >= 11
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onBarBackClick() {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed so countDown does not run after the activity is gone.
        handler.removeMessages(1)
    }

    private fun countDown() {
        // The pre-decrement makes the first tick show 59. After 59 more ticks the value reaches 0,
        // is set back to 60, and the default label returns.
        if (--countDownSeconds == 0) {
            countDownSeconds = 60
            findViewById<TextView>(R.id.tvSendCode).setText(R.string.get_validate_code)
            findViewById<TextView>(R.id.tvSendCode).isEnabled =
                findViewById<EditText>(R.id.etPhone).text.toString().length >= 11
        } else {
            // Every non-zero tick keeps the button disabled and schedules the next tick 1000 ms
            // later.
            findViewById<TextView>(R.id.tvSendCode).text =
                String.format(getString(R.string.reget_validate_code), countDownSeconds)
            findViewById<TextView>(R.id.tvSendCode).isEnabled = false
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    class CountDownHandler(activity: PreAuthActivity) : Handler() {
        var activity: PreAuthActivity = activity
        val weak: WeakReference<PreAuthActivity> = WeakReference(this.activity)

        override fun handleMessage(msg: Message) {
            // When the weak reference has been cleared, get() returns null and the tick is
            // skipped.
            weak.get()?.countDown()
        }
    }

    /**
     * Produces the same view state as the non-empty branch of initStatus, but leaves the phone
     * field untouched.
     */
    private fun bindPhoneSuc() {
        step = 2
        findViewById<ConstraintLayout>(R.id.clBindPhone).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clBindId).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pbStep).progress = 100
        findViewById<TextView>(R.id.tvStepTwo).isSelected = true
        findViewById<TextView>(R.id.tvStepId).isSelected = true
    }

    private fun bindPhone() {
        // This local variable shadows the phone field, which keeps its earlier value.
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        val code = findViewById<EditText>(R.id.etCode).text.toString()
        if (phone.length < 11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone))
            return
        }
        if (code.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.input_validate_code))
            return
        }

        PopLoading.getInstance().show(this)
        // The bind request always uses country code 86. The code entered in etCode is sent
        // together with whatever phone text is present now.
        val map: MutableMap<String, String> = ArrayMap()
        map["phone"] = phone
        map["phone_code"] = "86"
        map["sms_code"] = code

        val request = NormalPostRequest(
            ApiUtils.bindPhone(),
            Response.Listener { response ->
                PopLoading.getInstance().hide(this)
                // Only a response with no error code advances the flow to the ID card step.
                if (!MySingleton.showErrorCode(this, response)) {
                    bindPhoneSuc()
                }
            },
            Response.ErrorListener { error ->
                PopLoading.getInstance().hide(this)
                MySingleton.showVolleyError(this, error)
            },
            map
        )

        MySingleton.getInstance().sendRequest(request)
    }
}
