/*
 * Shows a full-screen share dialog that either shares a link directly or, in invite mode, builds a
 * poster with a QR code and shares or saves it as an image. Share data comes from the arguments,
 * or is fetched from the server for `uid`, and `setData` fills the views from it. QR encoding and
 * PNG writing run on plain threads and post their results to `handle` on the main looper, which
 * then shows the code, confirms a save or hands the image to the Facebook share. `canShare` blocks
 * the save, copy and moment buttons until the data (and, in invite mode, the QR code) is ready.
 */
package com.pelvonor.chat.common.share

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.alibaba.fastjson.JSON
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppHelper
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper
import com.pelvonor.chat.thridparty.share.ShareHelper
import com.pelvonor.chat.thridparty.share.ShareInfo
import com.pelvonor.chat.thridparty.share.ShareManager
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.LogUtil
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONObject

class GalaShareDialog : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Each factory sets only one argument key, so the other two inputs stay at their defaults:
         * a `uid` or invite dialog has no `shareInfo` and must fetch it, and only the `isInvite`
         * factory turns invite mode on.
         */
        @JvmStatic
        fun newInstance(uid: Long): GalaShareDialog {
            val dialog = GalaShareDialog()
            dialog.arguments = bundleOf("uid" to uid)
            return dialog
        }

        @JvmStatic
        fun newInstance(shareInfo: ShareInfo): GalaShareDialog {
            val dialog = GalaShareDialog()
            dialog.arguments = bundleOf("share_info" to shareInfo)
            return dialog
        }

        @JvmStatic
        fun newInstance(isInvite: Boolean): GalaShareDialog {
            val dialog = GalaShareDialog()
            dialog.arguments = bundleOf("is_invite" to isInvite)
            return dialog
        }
    }

    /**
     * Created on first QQ share only when the host is not a `BaseRoomActivity`, then reused for
     * later shares from this dialog.
     */
    private var qqLoginHelper: QQLoginHelper? = null

    // 是否是邀请分享
    private var isInvite = false
    /**
     * Bundle.getLong returns 0 when the key is absent; the stored user id is used then.
     */
    private val uid by lazy { arguments?.getLong("uid")?.takeIf { it != 0L } ?: PreferenceManager.getInstance().userId }
    /**
     * Set true by `setData` in non-invite mode, or by `showQRCode` in invite mode; until then
     * `save`, `copyLink` and `doShare` return silently.
     */
    private var canShare = false

    private var shareInfo: ShareInfo? = null
    private lateinit var sdvAvatar: SimpleDraweeView
    private lateinit var sdvShareBg: SimpleDraweeView
    private lateinit var sdvQRCode: ImageView

    private lateinit var tvName: TextView
    private lateinit var tvTip: TextView
    private lateinit var tvShareSlogan: TextView
    private lateinit var clPicContent: View

    /**
     * Must run before `onCreateView`, because `setData` there reads `shareInfo` and `isInvite` to
     * pick between fetching, invite layout and plain mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey("share_info")) {
                shareInfo = it.getSerializable("share_info") as ShareInfo
            }
            if (it.containsKey("is_invite")) {
                this.isInvite = it.getBoolean("is_invite", false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_gala_share, container, false)
        sdvAvatar = view.findViewById(R.id.sdv_avatar)
        sdvShareBg = view.findViewById(R.id.sdvShareBg)
        sdvQRCode = view.findViewById(R.id.iv_qr_code)
        tvName = view.findViewById(R.id.tv_name)
        tvTip = view.findViewById(R.id.tv_tip)
        tvShareSlogan = view.findViewById(R.id.tv_share_slogan)
        clPicContent = view.findViewById(R.id.cv_container)
        view.findViewById<View>(R.id.root).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.ll_share_moment).setOnClickListener { doShare() }
        view.findViewById<View>(R.id.ll_copy_link).setOnClickListener { copyLink() }
        view.findViewById<View>(R.id.ll_save).setOnClickListener { save() }

        // These three go through `onClick`, which checks only that `shareInfo` is non-null and not
        // `canShare`.
        view.findViewById<View>(R.id.ll_share_wechat).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_share_qq).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_share_qzone).setOnClickListener(this)

        // Copy-link and save are offered only in invite mode, where a poster exists.
        if (isInvite) {
            view.findViewById<View>(R.id.ll_copy_link).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_save).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.ll_copy_link).visibility = View.GONE
            view.findViewById<View>(R.id.ll_save).visibility = View.GONE
        }

        // With no `shareInfo` this starts `request`, whose response calls `setData` again once the
        // views are bound.
        setData()
        return view
    }

    private lateinit var savePath: String
    private fun save() {
        if (!canShare) {
            return
        }
        // The path embeds the current time, so a second save normally gets a new name and the
        // existing-file branch is reached only on a same-millisecond name.
        savePath = getPostSavePath()
        if (File(savePath).exists()) {
            ToastUtils.getInstance().showToast(getString(R.string.save_succ))
            dismiss()
        } else {
            posterBmp = getBitmapFromView(clPicContent, 0)
            // Message code 2 makes the handler show the saved toast, dismiss and refresh the
            // gallery with `savePath`.
            Thread(SaveBitmap(savePath, posterBmp, 2)).start()
        }
    }

    private fun copyLink() {
        if (!canShare) {
            return
        }
        // `canShare` being true implies `setData` ran with a non-null `shareInfo`, which is why
        // `!!` is used here.
        OtherUtils.copyToClipboard(context, shareInfo!!.link)
        ToastUtils.getInstance().showToast(getString(R.string.copy_success))
        dismiss()
    }

    private fun doShare() {
        if (!canShare) {
            return
        }
        // Outside invite mode the link is shared as a webpage with no bitmap; a null activity is
        // only logged and still passed on.
        if (!isInvite) {
            if (activity == null) {
                LogUtil.log("share activity is null")
            }
            ShareManager.shareToFacebookWebpage(activity as Activity?, shareInfo)
            dismiss()
            return
        }

        // The poster is captured from the visible container, then written on a worker thread with
        // code 1, whose handler branch sets `imagePath` and shares the image.
        posterBmp = getBitmapFromView(clPicContent, 0)
        savePath = getPostSavePath()
        LogUtil.log("savePath --> $savePath")
        val file = File(savePath)
        if (file.exists()) {
            file.delete()
        }
        Thread(SaveBitmap(savePath, posterBmp, 1)).start()
    }

    private fun getPostSavePath(): String {
        // User id and time are joined with no separator, e.g. user 42 at time 1000 gives
        // "gala_live_share_421000.png".
        return getPostSaveFolder() + "gala_live_share_" + PreferenceManager.getInstance().userId + System.currentTimeMillis().toString() + ".png"
    }

    private fun getPostSaveFolder(): String {
        val tempDir = StringBuilder()
        tempDir.append(AppHelper.getSaveImagePathDir())
        tempDir.append("share")
        val dir = File(tempDir.toString())
        // The directory is created before the separator is appended, so `mkdirs` gets the plain
        // "share" path.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        tempDir.append(File.separator)
        return tempDir.toString()
    }

    /**
     * Runs off the main thread; it empties the share folder first, so only the newest poster file
     * remains, then posts `msgWhat` to `handle` only when writing succeeded.
     */
    inner class SaveBitmap(private val path: String, private val bmp: Bitmap, private val msgWhat: Int) : Runnable {
        override fun run() {
            // 先清理之前的文件
            val file = File(getPostSaveFolder())
            val files = file.listFiles()
            if (files.isNotEmpty()) {
                for (_file in files) {
                    _file.delete()
                }
            }
            saveBitmapToFile(bmp)
        }

        private fun saveBitmapToFile(bitmap: Bitmap) {
            val file = File(path)
            // A failed `createNewFile` is only logged; opening the stream below decides whether
            // writing can go on.
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            }
            // `saved` ends true only if compress, flush and close all succeed; any failure leaves
            // the dialog open with no message.
            var saved = false
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos!!)
            } catch (e: Exception) {
                e.printStackTrace()
                saved = false
            }
            try {
                fos!!.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                saved = false
            }
            try {
                fos!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
                saved = false
            }

            if (saved) {
                handle.sendEmptyMessage(msgWhat)
            }
        }
    }

    private fun showQRCode(bitmap: Bitmap) {
        canShare = true
        sdvQRCode.setImageBitmap(bitmap)
    }

    inner class QRCodeCreateRunnable : Runnable {
        override fun run() {
            // Encodes `shareInfo.url` into a square bitmap 62 dp wide on this worker thread, then
            // passes it to the main looper as code 100.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(shareInfo!!.url, OtherUtils.dpToPx(62))
            val message = Message()
            message.what = 100
            message.obj = bitmap
            handle.sendMessage(message)
        }
    }

    /**
     * Codes: 100 means the QR bitmap is ready, 2 means the poster was saved, and any other code (1
     * from `doShare`) shares the poster. Results that arrive after the dialog is closed or being
     * removed are dropped.
     */
    val handle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (!isShowing) {
                return
            }
            try {
                if (msg.what == 100) {
                    showQRCode(msg.obj as Bitmap)
                } else if (msg.what == 2) {
                    ToastUtils.getInstance().showToast(getString(R.string.save_succ))
                    dismiss()
                    OtherUtils.refreshGallery(context, savePath)
                } else {
                    shareInfo!!.imagePath = savePath
                    ShareManager.shareToFacebook(activity as Activity?, shareInfo, posterBmp)
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun request() {
        // The server is asked for `share_info` for this dialog's `uid`, which falls back to the
        // stored user id when no `uid` argument was given.
        val url = ApiUtils.getApiUserInfo("share_info&uid=$uid")
        val jsonObjectRequest = JsonObjectRequest(url, null,
                { response: JSONObject ->
                    try {
                        // `share_info` is read as a JSON string and parsed into `ShareInfo`; a
                        // null parse or an exception leaves `canShare` false, so the buttons stay
                        // inert.
                        val result = JSON.parseObject(response.optString("share_info"), ShareInfo::class.java)
                        if (result != null) {
                            shareInfo = result
                            setData()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }) { error: VolleyError ->
            error.printStackTrace()
            // A network error closes the dialog instead of leaving it without data.
            dismiss()
        }
        MySingleton.getInstance().sendRequest(jsonObjectRequest)
    }

    /**
     * Assigned in `save` or `doShare` before the writing thread starts; the handler's share branch
     * reads it later.
     */
    private lateinit var posterBmp: Bitmap
    private fun setData() {
        if (shareInfo != null) {
            if (isInvite) {
                tvName.text = shareInfo!!.nickname
                sdvShareBg.setImageURI(OtherUtils.getFileDomainUrl(shareInfo!!.background))
                sdvAvatar.setImageURI(OtherUtils.getFileDomainUrl(shareInfo!!.avatar))
                tvTip.text = shareInfo!!.desc
                tvShareSlogan.text = shareInfo!!.title
                // `canShare` stays false until this thread's bitmap is shown, so a poster cannot
                // be captured without its QR code.
                Thread(QRCodeCreateRunnable()).start()
                clPicContent.visibility = View.VISIBLE
            } else {
                canShare = true
                clPicContent.visibility = View.GONE
            }
        } else {
            request()
        }
    }

    /**
     * 根据一个View生成bitmap
     */
    private fun getBitmapFromView(view: View, defaultColor: Int): Bitmap {
        // The view must already be laid out: a zero width or height makes `createBitmap` throw.
        // ARGB_8888 takes 4 bytes per pixel, so a 300×500 view needs 600,000 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Builds a dialog that fills the whole window, with a translucent status bar from KitKat on.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.ShareDialogStyle)
        val window: Window? = dialog.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (window != null) {
            val wlp = window.attributes
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = wlp
        }
        return dialog
    }

    /**
     * Used by the handler so results from worker threads are ignored after dismissal or during
     * removal.
     */
    private val isShowing: Boolean
        get() = dialog != null && dialog!!.isShowing && !isRemoving

    override fun onClick(v: View?) {
        // A null `shareInfo` (fetch not yet finished) ignores the click; `canShare` is not checked
        // here.
        if (shareInfo == null) {
            return
        }
        when (v?.id) {
            R.id.ll_share_moment -> {
                if (!checkPermission()) {
                    return
                }
                // The integer after `uid` is passed through unchanged to `ShareHelper`, as `flag`
                // is for QQ below.
                ShareHelper.shareToWechat(context, uid, 1, shareInfo)
                dismiss()
            }
            R.id.ll_share_wechat -> {
                ShareHelper.shareToWechat(context, uid, 0, shareInfo)
                dismiss()
            }
            R.id.ll_share_qq -> {
                shareToOpenQQ(0)
                dismiss()
            }
            R.id.ll_share_qzone -> {
                shareToOpenQQ(1)
                dismiss()
            }
        }
    }

    /**
     * Without write-storage permission it requests it with code 101 and returns false, so the
     * click is dropped; this method does not resume the share once permission is granted.
     */
    private fun checkPermission(): Boolean {
        val check = ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (activity != null) {
                ActivityCompat.requestPermissions(
                        activity!! as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
            }
            return false
        }
        return true
    }

    private fun shareToOpenQQ(flag: Int) {
        // Inside a `BaseRoomActivity` the activity's own QQ helper is used; otherwise the dialog's
        // lazily created helper serves every later QQ share.
        if (context is BaseRoomActivity) {
            ShareHelper.shareToQQ((context as BaseRoomActivity?)!!.qqLoginHelper, uid, flag, shareInfo)
        } else {
            if (qqLoginHelper == null) {
                qqLoginHelper = QQLoginHelper(activity as Activity?)
            }
            ShareHelper.shareToQQ(qqLoginHelper, uid, flag, shareInfo)
        }
    }
}
