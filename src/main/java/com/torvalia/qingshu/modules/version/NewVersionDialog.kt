/*
 * Shows a new-version prompt, then downloads the APK on a background thread with resume support,
 * shows progress, and opens the file when it is done. show() stores the version data, resets the
 * retry count and deletes any earlier APK for that version. The update button calls startUpdate,
 * which switches to the progress layout, locks the dialog and calls startDownload. Each failure
 * posts retry() to the UI thread, which restarts the download until the third consecutive failure,
 * when the retry button appears. isForce hides cancel and keeps the dialog uncancelable even after
 * failures.
 */
package com.torvalia.qingshu.modules.version

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppHelper
import com.pelvonor.chat.base.DialogStyle
import com.pelvonor.chat.base.setWindowAttributes
import com.pelvonor.chat.utils.OtherUtils

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class NewVersionDialog(context: Context) : AppCompatDialog(context, 0) {
    private var filename = ""
    private var versionName = ""
    /**
     * Counts failed attempts since the last reset by show() or the retry button.
     */
    private var retryCount = 0
    private var isForce = false

    private val titleView: TextView
    private val versionNameView: TextView
    private val tipsView: TextView
    private val cancelButton: View
    private val versionDescLayout: View
    private val downloadingLayout: View
    private val progressText: TextView
    private val progressBar: ProgressBar
    private val retryButton: View

    init {
        setWindowAttributes(DialogStyle.STYLE_NORMAL_DIALOG)
        setContentView(R.layout.dialog_new_version1)

        // A view missing from the layout throws here, during construction.
        titleView = findViewById<TextView>(com.lihang.R.id.title)!!
        versionNameView = findViewById<TextView>(R.id.versionName)!!
        tipsView = findViewById<TextView>(R.id.tips)!!
        cancelButton = findViewById<View>(R.id.cancelButton)!!
        versionDescLayout = findViewById<View>(R.id.versionDescLayout)!!
        downloadingLayout = findViewById<View>(R.id.downloadingLayout)!!
        progressText = findViewById<TextView>(R.id.progressText)!!
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        retryButton = findViewById<View>(R.id.retryButton)!!

        initView()
    }

    private fun initView() {
        cancelButton.setOnClickListener { dismiss() }
        findViewById<View>(R.id.updateButton)!!.setOnClickListener {
            // 立即更新
            setProgress(0)
            startUpdate()
        }
        retryButton.setOnClickListener {
            // 重试
            retryCount = 0
            startUpdate()
        }
    }


    private fun startUpdate() {
        retryButton.visibility = View.GONE
        titleView.setText(R.string.updateing_title)
        downloadingLayout.visibility = View.VISIBLE
        versionDescLayout.visibility = View.GONE
        // Back and outside touches cannot dismiss the dialog mid-download.
        setCancelable(false)
        startDownload()
    }

    private fun retry() {
        retryCount++
        if (retryCount == 3) {
            // 重试次数过多
            setCancelable(!isForce)
            titleView.setText(R.string.update_failed)
            retryButton.visibility = View.VISIBLE
        } else {
            // 开始重试
            startDownload()
        }
    }

    private fun startDownload() {
        // Network I/O runs off the main thread; every UI change goes through titleView.post.
        Thread {
            try {
                // step1: 获取文件及文件长度
                val file = File(AppHelper.getLBApkCachePathDir(), "$versionName.apk")
                // A partial file left by an earlier failed attempt is resumed; e.g. 3000 bytes on
                // disk sends "bytes=3000-".
                val currentBytes = if (file.exists()) file.length() else 0L
                val url = URL(OtherUtils.getFileUrl(filename))
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // A timeout throws into the catch below, which triggers retry.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                if (file.exists()) {
                    // 设置断点续传的请求头
                    connection.setRequestProperty("Range", "bytes=$currentBytes-")
                }

                // step2: 获取文件链接响应码
                val responseCode = connection.responseCode
                var isSuccess = false
                var contentLength = 0L
                val startPos: Long = when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        // 如果服务器不支持断点续传，则全部重新下载
                        contentLength = connection.contentLength.toLong()
                        isSuccess = true
                        0L
                    }

                    HttpURLConnection.HTTP_PARTIAL -> {
                        // 如果服务器支持断点续传，重新设置总长度
                        contentLength = connection.contentLength + currentBytes
                        isSuccess = true
                        currentBytes
                    }

                    else -> {
                        // Any other status code leaves isSuccess false and leads to retry.
                        0L
                    }
                }

                // step3: 开始下载
                if (isSuccess) {
                    val inputStream = connection.inputStream
                    // Appends only when resuming; otherwise the file is truncated.
                    val outputStream = FileOutputStream(file, startPos > 0)
                    try {
                        val buffer = ByteArray(8196)
                        var bytesRead: Int
                        var totalBytesRead = startPos

                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            // 更新进度
                            if (contentLength > 0) {
                                // e.g. 2500 of 10000 bytes read gives 25.
                                val progress = (totalBytesRead.toFloat() / contentLength * 100).toInt()
                                titleView.post { setProgress(progress) }
                            }
                        }

                        outputStream.flush()
                    } finally {
                        outputStream.close()
                        inputStream.close()
                        connection.disconnect()
                    }

                    titleView.post {
                        OtherUtils.openFile(context, file)
                        dismiss()
                    }
                } else {
                    titleView.post {
                        // 下载失败
                        retry()
                    }
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Failures mid-stream keep the partial file, so the next attempt resumes from it.
                titleView.post {
                    // 下载失败
                    retry()
                }
            }
        }.start()
    }

    private fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = "$progress%"
        val width = progressBar.width
        if (width > 0) {
            // Moves the label along the bar; e.g. width 400 and progress 25 shift it 100 px.
            progressText.translationX = width / 100f * progress
        }
    }

    fun show(versionName: String, tips: String, filename: String, isForce: Boolean) {
        this.filename = filename
        this.versionName = versionName
        this.isForce = isForce
        // Each new prompt gets a fresh three-attempt budget.
        retryCount = 0// 初始化重试计数

        downloadingLayout.visibility = View.GONE
        versionDescLayout.visibility = View.VISIBLE
        titleView.setText(R.string.new_version_title)
        versionNameView.text = context.getString(R.string.new_version_, versionName)
        tipsView.text = tips
        if (isForce) {
            cancelButton.visibility = View.GONE
            setCancelable(false)
        } else {
            cancelButton.visibility = View.VISIBLE
            setCancelable(true)
        }

        val file = File(AppHelper.getLBApkCachePathDir(), "$versionName.apk")
        if (file.exists()) {
            // Removes any APK left for this version, so a new prompt downloads from scratch rather
            // than resuming.
            file.delete()
        }

        show()
    }
}
