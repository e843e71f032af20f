/*
 * Shows prize pages in a ViewPager and advances them on the main thread. The adapter registers
 * itself as the pager's page-change listener. startLoop posts the adapter as a Runnable after 1.5
 * seconds, and run moves the pager one page on. The resulting onPageSelected schedules the next
 * post, so the loop only continues while each advance selects a page. stopLoop cancels the pending
 * post, and refresh replaces the shared prize list in place.
 */
package com.pelvonor.chat.modules.luckybag.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.loader.loadUrl
import com.pelvonor.chat.modules.luckybag.model.LuckyBagData
import com.pelvonor.chat.utils.OtherUtils

class LuckyBagPrizePagerAdapter(
    var pager: ViewPager,
    var data: MutableList<LuckyBagData.Prize>) : PagerAdapter(), Runnable, ViewPager.OnPageChangeListener {

    init {
        pager.addOnPageChangeListener(this)
    }

    private var handler: Handler = Handler(Looper.getMainLooper())
    private val delayTime = 1500L

    /**
     * Inflates a page without a parent, binds the price and image of the prize at that position,
     * and adds it to the container; the returned view is the key that isViewFromObject compares
     * and destroyItem removes.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflate =
            LayoutInflater.from(container.context).inflate(R.layout.lucky_bag_prize_item_adapter, null)
        //将奖品价格和图片绑定到条目上面
        val data: LuckyBagData.Prize = data[position]
        inflate.findViewById<TextView>(R.id.tv_prize_price).text = OtherUtils.format3Num(data.price)
        val iv_prize_pic = inflate.findViewById<ImageView>(R.id.iv_prize_pic)
        iv_prize_pic.loadUrl(OtherUtils.getFileUrl(data.img), 0)
        container.addView(inflate)
        return inflate
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged rebuild all pages after refresh,
     * instead of keeping views bound to old prizes.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun run() {
        pager.currentItem = pager.currentItem + 1
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Removing first keeps at most one pending advance, whether the page changed by swipe or by
     * run.
     */
    override fun onPageSelected(position: Int) {
        handler.removeCallbacks(this)
        this.autoScroll()
    }

    private fun autoScroll() {
        if (canScroll()) {
            handler.postDelayed(this, delayTime)
        }
    }

    /**
     * With zero or one prize there is no other page, so nothing is posted.
     */
    private fun canScroll(): Boolean {
        return data.size > 1
    }

    fun startLoop() {
        if (canScroll()){
            handler.removeCallbacks(this)
            handler.postDelayed(this, delayTime);
        }
    }

    fun stopLoop() {
        handler.removeCallbacks(this)
    }

    fun refresh(newData: List<LuckyBagData.Prize>) {
        this.data.clear()
        this.data.addAll(newData)
        notifyDataSetChanged()
    }

}
