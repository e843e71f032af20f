/*
 * Plays queued gift effects one after another in this image view. showGiftEffect() queues a gift
 * and starts playback only when nothing is showing. Each gift's webp and audio are downloaded
 * through GiftHelper, then shown with sound. The effect ends when the animation stops, loading
 * fails, or a timer of the gift's effect_length fires. Each end calls showDone(), which stops the
 * music and moves to the next queued gift. Gifts with no effect picture are held for 2 seconds and
 * then skipped. Detaching stops everything.
 */
package com.tencent.qcloud.timchat.ui.customview

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.AnimationListener
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.model.GiftList.GiftItem
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager
import com.pelvonor.chat.utils.OtherUtils
import java.util.LinkedList

class ChatGiftEffectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : SimpleDraweeView(context, attrs, defStyleAttr) {

    /**
     * This is set on detach. It is checked only when a download succeeds, so a download that
     * finishes after detach is never shown.
     */
    private var isDestroy = false
    private val hideDuration = 2000L
    // 动画是否在显示中
    private var showing = false

    /**
     * A first-in, first-out queue. poll() takes the head and returns null once the queue is empty.
     */
    private val gifts = LinkedList<GiftItem>()

    private val hideRunnable = HideRunnable()
    private val playRunnable = PlayRunnable()

    private val musicManager = GiftEffectMusicManager.getInstance()

    fun showGiftEffect(giftItem: GiftItem) {
        gifts.add(giftItem)
        // While an effect is showing, the gift just waits in the queue. The running chain reaches
        // it later through showNextEffect().
        if (showing) return
        showEffect()
    }

    private fun showEffect() {
        // An empty queue ends the chain. The view is hidden and showing is reset, so the next
        // showGiftEffect() starts playback again.
        val gift = gifts.poll()
        if (null == gift) {
            visibility = View.GONE
            showing = false
            return
        }
        loadGift(gift)
    }

    private fun showNextEffect() {
        // hide() clears showing. loadGift() sets it back to true if another gift is queued.
        hide() // 先隐藏
        showEffect()
    }

    private fun loadGift(gift: GiftItem) {
        // The flag is set before the asynchronous download. Gifts that arrive during the download
        // are therefore queued rather than started.
        showing = true
        if (!TextUtils.isEmpty(gift.effect_pic)) {
            GiftHelper.getInstance().downLoadMedias(
                    OtherUtils.getFileUrl(gift.effect_pic),
                    OtherUtils.getFileDomainUrl(gift.effect_audio),
                    object : GiftHelper.OnDownLoadWebpListener {
                        override fun downloadSuccess(webpPath: String, audioPaht: String) {
                            if (!isDestroy) {
                                showWebp(webpPath, audioPaht, gift.effect_length)
                            }
                        }

                        override fun fail() {
                            // A failed download skips straight to the next queued gift.
                            showNextEffect()
                        }
                    })
        } else {
            //没有动画图片，延迟2S后隐藏，再播放下一个
            delayHide()
        }
    }

    private fun showWebp(webpUri: String, audioPath: String, timeLength: Long) {
        hierarchy.setBackgroundImage(ContextCompat.getDrawable(context, R.color.transparent))
        hierarchy.reset()
        visibility = View.VISIBLE

        // The downloaded file path is turned into a file URI for the image pipeline.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://$webpUri")).build()
        val listener = object : BaseControllerListener<ImageInfo>() {
            init {
                // The fallback timer starts when the listener is built. If effect_length is 5000,
                // the effect ends after at most 5000 ms, even if the animation never reports a
                // stop.
                postDelayed(playRunnable, timeLength)
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                musicManager.play(audioPath)
                // Only an AnimatedDrawable2 gets a stop listener. For any other result, only the
                // fallback timer ends the effect.
                if (animatable is AnimatedDrawable2) {
                    animatable.setAnimationListener(object : AnimationListener {
                        override fun onAnimationStart(drawable: AnimatedDrawable2) {

                        }

                        override fun onAnimationStop(drawable: AnimatedDrawable2) {
                            // The natural end of the animation advances the queue.
                            showDone()
                        }

                        override fun onAnimationReset(drawable: AnimatedDrawable2) {

                        }

                        override fun onAnimationFrame(drawable: AnimatedDrawable2, frameNumber: Int) {

                        }

                        override fun onAnimationRepeat(drawable: AnimatedDrawable2) {

                        }
                    })
                }
            }

            override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
                super.onIntermediateImageFailed(id, throwable)
                // A failed intermediate image ends the effect at once rather than waiting for the
                // timer.
                showDone()
            }

            override fun onFailure(id: String?, throwable: Throwable?) {
                super.onFailure(id, throwable)
                showDone()
            }
        }

        val controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setImageRequest(imageRequest)
                .setOldController(controller)
                .build()
        // Setting a new controller replaces whatever image the previous gift left in the view.
        setController(controller)
    }

    private fun hide() {
        visibility = View.GONE
        showing = false
    }

    private fun destroyView() {
        // Clearing the queue and both timers means no later callback can start another effect
        // after detach.
        isDestroy = true
        gifts.clear()

        musicManager.stop()

        removeCallbacks(playRunnable)
        removeCallbacks(hideRunnable)
    }

    private fun delayHide() {
        // After hideDuration (2000 ms), HideRunnable calls showNextEffect().
        postDelayed(hideRunnable, hideDuration)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyView()
    }

    private fun showDone() {
        musicManager.stop()
        // The effect ended (naturally, by failure or by the fallback timer): the fallback must not end the next one.
        removeCallbacks(playRunnable)
        showNextEffect()
    }

    /**
     * The delayed step used for gifts without an effect picture.
     */
    inner class HideRunnable : Runnable {
        override fun run() {
            showNextEffect()
        }
    }

    /**
     * The fallback timer posted in showWebp(). It ends the effect the same way a stopped animation
     * does.
     */
    inner class PlayRunnable : Runnable {
        override fun run() {
            showDone()
        }
    }
}
