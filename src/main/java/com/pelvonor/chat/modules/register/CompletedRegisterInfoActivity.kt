/*
 * Collects a new user's avatar, nickname, gender, birthday and optional invite code, then posts
 * them to finish registration. Fields are pre-filled from PreferenceManager in setupView, and
 * onResume fills the invite code from a share-trace payload or the install trace. Picking male
 * fetches a server default nickname and avatar; picking female puts back the name the user typed.
 * Tapping Next validates the input. If an invite code is present, the inviter's info is fetched
 * and confirmed in a dialog before doSubmit runs; otherwise doSubmit runs at once. A successful
 * submit stores gender and the completed flag, then opens MainActivity.
 */
package com.pelvonor.chat.modules.register

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import cn.net.shoot.sharetracesdk.ShareTrace
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pizidea.imagepicker.AndroidImagePicker
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.db.models.UploadFile
import com.pelvonor.chat.getInstallTrace2
import com.pelvonor.chat.shareAppData
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.isWakeUpFromShareTrace
import com.pelvonor.chat.modules.main.MainActivity
import com.pelvonor.chat.modules.widgets.SelectDateDialog
import com.pelvonor.chat.task.IUploadCallback
import com.pelvonor.chat.task.UploadFileTask2
import com.pelvonor.chat.task.UploadTaskManager
import com.pelvonor.chat.trace.BindMasterDialog
import com.pelvonor.chat.trace.BindMasterListener
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import kotlinx.android.synthetic.main.complete_reg_info_activity.*
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

class CompletedRegisterInfoActivity : BaseActivity() {

    /**
     * Set to true only while the code itself writes the male default name into the field, so the
     * text watcher does not record that text as the user's own name.
     */
    private var isAutoName: Boolean = false
    /**
     * Birthday as epoch milliseconds; it is divided by 1000 before it is formatted or sent.
     */
    private var selectedBirthdayTime: Long = 0
    /**
     * Last default nickname the server returned; empty means none has been fetched or the clear
     * button reset it.
     */
    private var maleDefaultName: String = ""
    /**
     * Used as the submitted avatar for a male user who has not uploaded one.
     */
    private var maleDefaultAvatar: String = ""
    /**
     * Name the user typed or had stored; showFemaleDefault writes it back into the field.
     */
    private var currentName: String = ""
    /**
     * Server file name of the uploaded or previously stored avatar; empty means no own avatar.
     */
    private var avatarFile: String = ""
    /**
     * Inviter uid taken from a share or install trace; it is only overwritten by a non-empty
     * value.
     */
    private var willBindMasterId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complete_reg_info_activity)
        // Registers this activity as the title bar listener, so the bar's back button reaches
        // onBarBackClick.
        findViewById<TitleBarLayout>(R.id.titleBar).setOnBarClickListener(this)
        setupView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset and shareAppData is cleared, so a wake-up payload fills the invite
        // code only once.
        if (isWakeUpFromShareTrace) {
            isWakeUpFromShareTrace = false
            val appData = shareAppData
            appData?.let {
                val paramsData = it.paramsData
                val params = ShareTrace.parseUrlParams(paramsData)
                val code = params["code"]
                val uid = params["uid"]
                initInviteCodeFromShareTrace(code, uid)
                shareAppData = null
            }
        } else {
            // Without a wake-up payload, the install trace supplies the code and uid through the
            // callback.
            getInstallTrace2(true) { data, uid ->
                initInviteCodeFromShareTrace(data, uid)
            }
        }
    }

    private fun setupView() {
        setClickListener()
        etNickName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Text is recorded unless it comes from the male auto-fill: for male with
                // isAutoName true, the default name is skipped; for female, any text is recorded.
                if (!isAutoName || getActuallyGender() == 2) {
                    currentName = s.toString()
                }
                s?.let {
                    // The clear button is visible only while the field has text.
                    ivClear.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                } ?: {
                    ivClear.visibility = View.GONE
                }
            }
        })
        val pm = PreferenceManager.getInstance()
        // A stored avatar counts as the user's own, so it is put into avatarFile and the male
        // default will not replace it.
        if (pm.userAvatar.length > 0) {
            avatarFile = pm.userAvatar
            tvAvatarDesc.setText(R.string.update_avatar)
            ivNoAvatar.visibility = View.GONE
            sdvAvatar.setImageURI(OtherUtils.getFileUrl(avatarFile))
            sdvAvatar.visibility = View.VISIBLE
        } else {
            ivNoAvatar.visibility = View.VISIBLE
            tvAvatarDesc.setText(R.string.upload_avatar)
        }
        if (pm.userNickName.isNotEmpty()) {
            currentName = pm.userNickName
            etNickName.setText(pm.userNickName)
        }
        // Any change of the checked button reveals the gender tip.
        rgGender.setOnCheckedChangeListener { _,_ ->
            findViewById<TextView>(R.id.tv_gender_tip).visibility = View.VISIBLE
        }
        if (pm.userGender > 0) {
            // A stored gender of 1 selects male and any other positive value selects female; 0
            // leaves both unchecked. Calling check does not fire the click listeners below, so no
            // default is fetched here.
            if (pm.userGender == 1) {
                rgGender.check(R.id.rb_gender_male);
            } else {
                rgGender.check(R.id.rb_gender_femal);
            }
        }
        init18Birthday()
        // Click listeners run on every tap, even on a button that is already checked, so tapping
        // male again fetches the default once more.
        rb_gender_male.setOnClickListener {
            requestRandomInfoForMale()
        }
        rb_gender_femal.setOnClickListener {
            showFemaleDefault()
        }
    }

    private fun initInviteCodeFromShareTrace(code: String?, uid: String?) {
        // An empty code clears the field, while the uid is only replaced by a non-empty value, so
        // an earlier inviter uid survives.
        if (code.isNullOrEmpty()) {
            etInviteCode.setText("")
        } else {
            etInviteCode.setText(code)
        }
        if (!uid.isNullOrEmpty()) {
            willBindMasterId = uid
        }
    }

    private fun showHasAvatar(avatar: String) {
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(avatar))
        ivNoAvatar.visibility = View.GONE
        sdvAvatar.visibility = View.VISIBLE
        tvAvatarDesc.setText(R.string.update_avatar)
    }

    private fun showNoAvatar() {
        ivNoAvatar.visibility = View.VISIBLE
        sdvAvatar.visibility = View.GONE
        tvAvatarDesc.setText(R.string.upload_avatar)
    }

    /**
     * No fetch happens when the user has an avatar and a name other than the default. For example,
     * avatarFile "a.jpg", currentName "Tom" and maleDefaultName "" returns here. With no avatar,
     * the fetch always runs.
     */
    private fun requestRandomInfoForMale() {
        if (avatarFile.isNotEmpty() && currentName != maleDefaultName) {
            return
        }
        val url = ApiUtils.getApiUserInfo("default_nickname|default_avatar")
        // Network errors are ignored, and the fields stay as they were.
        val request = JsonObjectRequest(url, null, { response ->
            if ("ok" == response.optString("status")) {
                maleDefaultAvatar = response.optString("default_avatar")
                // Together the two clauses are true exactly when currentName is empty, so a name
                // the user typed is never replaced by the default.
                if (currentName != maleDefaultName && currentName.isEmpty() || currentName.isEmpty() && maleDefaultName.isEmpty()) {
                    maleDefaultName = response.optString("default_nickname")
                    isAutoName = true
                    etNickName.setText(maleDefaultName)
                    // The cursor is moved to the end of the inserted default name.
                    etNickName.setSelection(etNickName.text.toString().length)
                    isAutoName = false
                }
                // The default avatar is only displayed when nothing was uploaded; it is kept in
                // maleDefaultAvatar either way for submit.
                if (avatarFile.isEmpty()) {
                    showHasAvatar(maleDefaultAvatar)
                }
            }
        }, { })
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Female has no default avatar, so without an upload the placeholder returns and
     * getActuallyAvatarPath will yield avatarFile.
     */
    private fun showFemaleDefault() {
        etNickName.setText(currentName)
        etNickName.setSelection(currentName.length)
        if (avatarFile.isEmpty()) {
            showNoAvatar()
        }
    }

    private fun setClickListener() {
        ivClear.setOnClickListener {
            // Both names are reset, so the next male tap passes the empty-name check and fills the
            // default again.
            currentName = ""
            maleDefaultName = ""
            etNickName.setText("")
        }
        viewAvatarHolder.setOnClickListener {
            pickImage()
        }
        tvBirthDay.setOnClickListener {
            selectBirthday()
        }
        tvNext.setOnClickListener {
            submit()
        }
    }

    private fun pickImage() {
        val imagePicker = AndroidImagePicker.getInstance()
        // Showing the loader is posted to the view's queue; the upload then runs through
        // UploadTaskManager with the cropped bitmap.
        imagePicker.pickAndCrop(this, true, 1024) { bitmap, _ ->
            sdvAvatar.post {
                PopLoading.getInstance().show(this@CompletedRegisterInfoActivity)
            }
            val uploadTask = UploadFileTask2(bitmap)
            val taskManager = UploadTaskManager.getInstance()
            taskManager.addTask(uploadTask, object : IUploadCallback {
                override fun onSuccess(i: Int, fileItems: ArrayList<UploadFile>) {
                    PopLoading.getInstance().hide(this@CompletedRegisterInfoActivity)
                    // Only the first returned item is used, and it must carry a non-empty file
                    // name; otherwise the upload-failed toast is shown.
                    if (fileItems.isNotEmpty() && fileItems[0].file_name != null && fileItems[0].file_name!!.isNotEmpty()) {
                        val fileName = fileItems[0].file_name
                        avatarFile = fileName!!
                        tvAvatarDesc.setText(R.string.update_avatar)
                        ivNoAvatar.visibility = View.GONE
                        sdvAvatar.setImageURI(OtherUtils.getFileUrl(avatarFile))
                        sdvAvatar.visibility = View.VISIBLE
                    } else {
                        ToastUtils.getInstance().showToast(this@CompletedRegisterInfoActivity, getString(R.string.upload_fail))
                    }
                }
                // The loader is hidden first, so a failed upload never leaves it on screen.
                override fun onFailure(i: Int, i1: Int, i2: Int) {
                    PopLoading.getInstance().hide(this@CompletedRegisterInfoActivity)
                    val errorStr = getString(R.string.upload_fail)
                    try {
                        ToastUtils.getInstance().showToast(this@CompletedRegisterInfoActivity, errorStr)
                    } catch (ex: Exception) {
                        // Retry on the UI thread
                        runOnUiThread {
                            ToastUtils.getInstance().showToast(this@CompletedRegisterInfoActivity, errorStr)
                        }
                    }
                }
            })
        }
    }

    private fun selectBirthday() {
        val dialog = SelectDateDialog(this)
        // The dialog opens on the current value; each change stores milliseconds and shows the
        // date formatted from seconds.
        dialog.setTime(selectedBirthdayTime)
        dialog.show()
        dialog.setOnValueChangedListener { year: String, month: String, day: String, time: Long ->
            selectedBirthdayTime = time
            tvBirthDay.setText(OtherUtils.getBirthdayStr(selectedBirthdayTime / 1000))
        }
    }

    /**
     * Sets the default birthday to the same month and day 18 years before today, so a birthday
     * always exists and validateInput does not check it.
     */
    private fun init18Birthday() {
        val c = Calendar.getInstance()
        val y = c[Calendar.YEAR]
        val m = c[Calendar.MONTH]
        val d = c[Calendar.DATE]
        val cMonths = DateFormatSymbols(Locale.CHINA).months
        val strMonth = cMonths[m]
        c[Calendar.YEAR] = y - 18
        selectedBirthdayTime = c.timeInMillis
        tvBirthDay.text = OtherUtils.getBirthdayStr(selectedBirthdayTime / 1000)
    }

    /**
     * Returns true when a code was typed and the inviter lookup has taken over submitting, so the
     * caller must not call doSubmit too.
     */
    private fun checkInviteCode(): Boolean{
        if (etInviteCode.text.toString().length > 0) {
            getMyInviterInfo()
            return true
        }
        return false
    }

    private fun getMyInviterInfo(){
        PopLoading.getInstance().show(this)
        val code: String = etInviteCode.getText().toString()
        // The uid and entrance parameters are appended inside the field list string, after the
        // requested avatar and nickname fields.
        val url = ApiUtils.getApiUserInfo("avatar|nickname&uid=" + code + "&entrance=perfect_inviter")
        val request: JsonObjectRequest = JsonObjectRequest(url, null,
            { response ->
                PopLoading.getInstance().hide(this)
                // When the response carries no error code, the dialog shows the inviter, and
                // confirming it is what triggers doSubmit.
                if (!MySingleton.showErrorCode(this, response)) {
                    val bindMasterDialog = BindMasterDialog(this)
                    val avatar = response.optString("avatar")
                    val nickname = response.optString("nickname")
                    bindMasterDialog.show(avatar, nickname, code, object : BindMasterListener {
                        override fun onOkClick() {
                            doSubmit()
                        }
                    })
                }
            }
        ) { volleyError ->
            ToastUtils.getInstance().showToast("邀请码无效")
            PopLoading.getInstance().hide(this)
        }
        MySingleton.getInstance().sendRequest(request)
    }

    /**
     * Validation runs before the invite-code check, so an invalid form never reaches the inviter
     * lookup.
     */
    private fun submit() {
        if (!validateInput()) {
            return
        }
        if (!checkInviteCode()){
            doSubmit()
        }
    }

    /**
     * Sends the birthday in seconds and gender as 1 or 2; the avatar may be the male default
     * rather than an upload.
     */
    public fun doSubmit(){
        val params = mapOf(
            "avatar" to getActuallyAvatarPath(),
            "nickname" to etNickName.text.toString(),
            "gender" to getActuallyGender().toString(),
            "birthday" to (selectedBirthdayTime / 1000).toString(),
            "invite_code" to etInviteCode.text.toString()
        )

        val url = ApiUtils.getApiCompleteInfo()
        val request = NormalPostRequest(url, { response ->
            if (!MySingleton.showErrorCode(this@CompletedRegisterInfoActivity, response)) {
                // Gender and the completed flag are stored locally only after the server accepted the profile.
                PreferenceManager.getInstance().setUserGender(getActuallyGender())
                PreferenceManager.getInstance().setUserIsCompleted(true)
                toMainActivity(true)
            }
        }, { volleyError -> MySingleton.showVolleyError(this@CompletedRegisterInfoActivity, volleyError) }, params)
        MySingleton.getInstance().sendRequest(request)
    }

    private fun getActuallyAvatarPath(): String {
        // For male without an upload, this returns the fetched default, which is still empty if no
        // fetch succeeded, so validation then asks for an avatar.
        if (getActuallyGender() == 1 && avatarFile.isEmpty()) {
            return maleDefaultAvatar
        }
        return avatarFile
    }

    private fun getActuallyGender(): Int {
        // Maps the checked radio button to 1 for male, 2 for female, and 0 when none is checked.
        when (rgGender.checkedRadioButtonId) {
            R.id.rb_gender_male -> return 1
            R.id.rb_gender_femal -> return 2
            else -> return 0
        }
    }

    private fun validateInput(): Boolean {
        // Checks run in the order avatar, nickname, gender; the first failure shows its toast and
        // stops.
        if (getActuallyAvatarPath().isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.upload_acatar))
            return false
        }
        if (etNickName.text.toString().isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.please_input_nickname))
            return false
        }
        if (getActuallyGender() == 0) {
            ToastUtils.getInstance().showToast(getString(R.string.gender_tips))
            return false
        }
        return true
    }

    private fun toMainActivity(isNewUser: Boolean) {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("from", "login")
        i.putExtra("isNewUser", isNewUser)
        // A launch from the login dialog is forwarded, so MainActivity opens the speed dating
        // screen.
        if (intent.getBooleanExtra("login_dialog", false)) {
            i.putExtra("startSpeedDatingActivity", true)
        }
        // Reuses an existing MainActivity and clears activities above it; finish() then removes
        // this screen so it cannot be returned to.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    /**
     * The empty body leaves the user on this screen, and the title bar's back button routes here
     * too.
     */
    override fun onBackPressed() {
        // Going back is disabled on this screen
    }

    override fun onBarBackClick() {
        onBackPressed()
    }

}
