/*
 * Downloads gift images into a cache directory on a thread pool and later decodes them into
 * Bitmaps that are kept in a map. Each file is named by the md5 of the gift id, so download and
 * getBitmap resolve the same gift to the same path. getBitmap returns null until a gift's file
 * exists. recycleBitmap releases every decoded Bitmap and empties the map.
 */
package com.pelvonor.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pelvonor.chat.model.GiftList
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.common.log.Log
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack

import java.io.File
import java.util.concurrent.Executors

import okhttp3.Call

object ComboGiftPictureHelper {

    private val TAG = "LuckyGiftPictureHelper"
    /**
     * At most five downloads run at once; further submissions wait in the pool's queue.
     */
    private var executor = Executors.newFixedThreadPool(5)
    /**
     * Keyed by gift id rather than by file name.
     */
    private var bitmaps = linkedMapOf<String, Bitmap?>()

    fun download(gifts: List<GiftList.GiftItem>) {
        gifts.forEach {
            executor.submit {
                // Checked inside each task: with no cache directory the gift is skipped.
                if (AppHelper.getComboGiftCachePathDir().isEmpty()) return@submit

                val tempName = OtherUtils.md5_code(it.id)
                (AppHelper.getComboGiftCachePathDir() + java.io.File.separator + tempName).apply {
                    Log.d(TAG, "filePath --> $this")
                    // An existing file skips the network, so each gift is fetched only once per
                    // cache.
                    if (!File(this).exists()) {
                        Log.d(TAG, "download gift: ${it.id}-${it.name}-${it.filename}")
                        OkHttpUtils
                            .get()
                            .url(OtherUtils.getFileUrl(it.filename))
                            .build()
                            .execute(object : FileCallBack(AppHelper.getComboGiftCachePathDir(), tempName) {
                                override fun onError(call: Call?, e: Exception?, id: Int) {

                                }

                                override fun onResponse(response: File?, id: Int) {


                                }
                            })
                    }
                }
            }
        }
    }

    fun getBitmap(id: String): Bitmap? {
        val tempName = OtherUtils.md5_code(id)
        (AppHelper.getComboGiftCachePathDir() + File.separator + tempName).apply {
            if (File(this).exists()) {
                // Decodes from disk on every call and replaces any earlier map entry for this id.
                bitmaps[id] = BitmapFactory.decodeFile(this)
                return bitmaps[id]
            } else {
                return null
            }
        }
    }

    fun recycleBitmap() {
        try {
            val it = bitmaps.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                // Bitmaps already handed out by getBitmap become unusable once recycled here.
                entry.value?.recycle()
                bitmaps[entry.key] = null
            }
            // Any Exception during release is swallowed, so this call does not throw one.
            bitmaps.clear()
        } catch (e: Exception) {
        }
    }

}
