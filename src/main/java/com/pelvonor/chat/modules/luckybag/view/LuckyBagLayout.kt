/*
 * A three-bag lucky-bag purchase panel: it inflates its layout, scales every child against a
 * 1125-pixel-wide design, and lets the user pick one of three bag views and a quantity. bindData
 * fills the bag views, restores the stored selection and starts the prize carousel. Picking a bag
 * swaps the static preview and the prize pages. The go button plays the bag's WebP animation once
 * and reports the bag id and count through listener, with buying blocking repeat purchases.
 */
package com.pelvonor.chat.modules.luckybag.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.customview.NoDoubleClickListener
import com.pelvonor.chat.customview.loopviewpager.LoopViewPager
import com.pelvonor.chat.ktx.srcRes
import com.pelvonor.chat.modules.luckybag.LuckyBagHelper
import com.pelvonor.chat.modules.luckybag.adapter.LuckyBagPrizePagerAdapter
import com.pelvonor.chat.modules.luckybag.listener.LuckyBagLayoutListener
import com.pelvonor.chat.modules.luckybag.model.LuckyBagData
import com.pelvonor.chat.utils.OtherUtils

class LuckyBagLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val TAG = "LuckyBagView"

    //购买状态
    var buying: Boolean = false

    var listener: LuckyBagLayoutListener? = null

    /**
     * This init block must stay above the findViewById property initializers below. Kotlin runs
     * initializers and init blocks in declaration order, so those lookups only find the children
     * after this inflation.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lucky_bag, this)
    }

    //宽度缩放
    private val scaleRatio = resources.displayMetrics.widthPixels/1125.0

    //右边框距离
    private val borderRight = (144*scaleRatio).toInt()

    //左边框距离
    private val borderLeft = (144*scaleRatio).toInt()

    //底边框距离
    private val borderBottom = (210*scaleRatio).toInt()

    //顶边框距离
    private val borderTop = (0*scaleRatio).toInt()

    private val ivBg = findViewById<ImageView>(R.id.iv_bg).apply {
        srcRes(R.drawable.gala_lucky_bag_bg)
    }

    private val ivGo = findViewById<ImageView>(R.id.iv_go)

    private val ivReduce = findViewById<ImageView>(R.id.iv_reduce)

    private val ivAdd = findViewById<ImageView>(R.id.iv_add)

    private val sdvAnimate = findViewById<SimpleDraweeView>(R.id.sdv_animate)

    private val cvAnimate = findViewById<CardView>(R.id.cv_webp)

    private val prizeContainer = findViewById<CardView>(R.id.cv_prize_container)

    private var count = 1

    /**
     * Seeds count from the saved purchase quantity while the view is built, so the stepper starts
     * at the user's last choice; count must be declared above this line.
     */
    private val tvCount = findViewById<TextView>(R.id.tv_count).apply {
        count = AppPreferenceManager.getInstance().getLuckyBagBuyCount()
        text = "$count"
    }

    private var selectedBagPosition = 0

    private var selectedId = ""

    private val llBags = findViewById<LinearLayout>(R.id.ll_bags)

    private val luckyBagView1 = findViewById<LuckyBagView>(R.id.lucky_bag_1)

    private val luckyBagView2 = findViewById<LuckyBagView>(R.id.lucky_bag_2)

    private val luckyBagView3 = findViewById<LuckyBagView>(R.id.lucky_bag_3)

    private val luckyBagViews = arrayOf(luckyBagView1,luckyBagView2,luckyBagView3)

    private val vpPrize = findViewById<LoopViewPager>(R.id.vp_prize).apply { offscreenPageLimit = 6 }

    private val prizeAdapter = LuckyBagPrizePagerAdapter(vpPrize, ArrayList())

    /**
     * Runs after every view property is assigned, because initParams and initListener dereference
     * them.
     */
    init {
        initParams()
        initListener()
    }

    /**
     * Bag i fills the i-th of the three bag views, so only the first three entries can be shown; a
     * bag whose id equals the stored id is preselected.
     */
    fun bindData(data:List<LuckyBagData>){
        for(i in 0 until data.size){
            selectedId = AppPreferenceManager.getInstance().getLuckyBagBuyId()
            luckyBagViews[i].bindData(data[i])
            if(selectedId == data[i].id){
                luckyBagViews[i].initSelect()
                changeSelected(data[i])
                selectedBagPosition = i
            }
        }
        // Falls back to the first bag when no id is stored or none of the bags carries the stored
        // id, so one bag is always marked selected.
        if(selectedId=="" || (data.isNotEmpty() && data.none { it.id == selectedId })){
            luckyBagViews[0].initSelect()
            changeSelected(data[0])
            selectedBagPosition = 0
        }
        prizeAdapter.startLoop()
    }

    private var currentWebpUrl = ""
    /**
     * Evicts only the most recently played animation, and does nothing if no animation has played
     * yet.
     */
    fun clearWebpCache(){
        if(currentWebpUrl!="") Fresco.getImagePipeline().evictFromCache(Uri.parse(currentWebpUrl))
    }

    /**
     * The adapter is reassigned after refresh so the pager rebuilds its pages for the new prize
     * list.
     */
    private fun changeSelected(data: LuckyBagData){
        loadStaticImage(data.img_static)
        prizeAdapter.refresh(data.prize)
        vpPrize.adapter = prizeAdapter
    }

    private fun initListener(){
        for(i in 0..luckyBagViews.size-1){
            // Tapping a different bag retracts the old one, raises the new one and reloads its
            // preview and prizes; tapping the current bag changes nothing.
            luckyBagViews[i].setOnClickListener {
                if(selectedBagPosition != i){
                    luckyBagViews[selectedBagPosition].retraction()
                    luckyBagViews[i].popUp()
                    luckyBagViews[i].getData()?.let { changeSelected(it) }
                }
                selectedBagPosition = i
            }
        }
        ivGo.setOnClickListener(object :NoDoubleClickListener(2000){
            override fun onNoDoubleClick(v: View) {
                // This class never sets buying back to false, so later taps are ignored until it
                // is cleared from outside.
                if(!buying){
                    buying = true
                    luckyBagViews[selectedBagPosition].getData()?.let {
                        loadWebpAnimate(it.img_webp)
                        listener?.onGoClick(it.id,count)
                    }
                }
            }
        })
        ivReduce.setOnClickListener {
            // Steps down the ladder 100→50→25→10→1; any other value, such as a stored 7, drops
            // straight to 1.
            when(count){
                10->count=1
                25->count=10
                50->count=25
                100->count=50
                else->count=1
            }
            tvCount.text = "$count"
        }
        ivAdd.setOnClickListener {
            // Steps up 1→10→25→50→100; every other value, including 100 itself, becomes 100, so
            // the maximum holds.
            when(count){
                1->count=10
                10->count=25
                25->count=50
                else->count=100
            }
            tvCount.text = "$count"
        }
    }

    /**
     * Each size is a design-pixel value times scaleRatio. On a 1080-pixel-wide screen the ratio is
     * 0.96, so the background becomes 1080×1152 and the go button 230×227. The border offsets are
     * added so controls sit inside the frame art.
     */
    private fun initParams(){
        ivBg.layoutParams.height = (1200*scaleRatio).toInt()
        ivBg.layoutParams.width = (1125*scaleRatio).toInt()

        ivGo.layoutParams.width = (240*scaleRatio).toInt()
        ivGo.layoutParams.height = (237*scaleRatio).toInt()
        (ivGo.layoutParams as LayoutParams).marginEnd = (10*scaleRatio).toInt() + borderRight
        (ivGo.layoutParams as LayoutParams).bottomMargin = (20*scaleRatio).toInt() + borderBottom

        ivReduce.layoutParams.width = (80*scaleRatio).toInt()
        ivReduce.layoutParams.height = (80*scaleRatio).toInt()
        (ivReduce.layoutParams as LayoutParams).marginStart = (60*scaleRatio).toInt() + borderLeft
        (ivReduce.layoutParams as LayoutParams).bottomMargin = (58*scaleRatio).toInt() + borderBottom

        ivAdd.layoutParams.width = (80*scaleRatio).toInt()
        ivAdd.layoutParams.height = (80*scaleRatio).toInt()
        (ivAdd.layoutParams as LayoutParams).marginStart = (364*scaleRatio).toInt() + borderLeft

        cvAnimate.layoutParams.width = (580*scaleRatio).toInt()
        cvAnimate.layoutParams.height = (392*scaleRatio).toInt()
        (cvAnimate.layoutParams as LayoutParams).marginStart = (8*scaleRatio).toInt() + borderLeft
        (cvAnimate.layoutParams as LayoutParams).topMargin = (414*scaleRatio).toInt() + borderTop

        prizeContainer.layoutParams.width = (204*scaleRatio).toInt()
        prizeContainer.layoutParams.height = (279*scaleRatio).toInt()
        (prizeContainer.layoutParams as LayoutParams).marginStart = (28*scaleRatio).toInt()

        llBags.layoutParams.width = (798*scaleRatio).toInt()
        llBags.layoutParams.height = (358*scaleRatio).toInt()

        luckyBagView1.initParams(scaleRatio)
        luckyBagView2.initParams(scaleRatio)
        luckyBagView3.initParams(scaleRatio)
    }

    /**
     * The static preview shares sdvAnimate with the purchase animation, so selecting a bag
     * replaces any animation that is playing.
     */
    private fun loadStaticImage(url: String){
        sdvAnimate.setImageURI(OtherUtils.getFileUrl(url))
    }

    private fun loadWebpAnimate(url:String){
        var wepbPath = LuckyBagHelper.getInstance().checkedCacheWebpPath(url)
        val uri :Uri
        if(wepbPath != ""){
            uri = Uri.parse("file://$wepbPath");
        }else{
            uri = Uri.parse(OtherUtils.getFileUrl(url))
        }
        // Recorded so clearWebpCache can evict exactly this URI later.
        currentWebpUrl = uri.toString()
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .setOldController(sdvAnimate.controller)
            .build()
        sdvAnimate.controller = controller
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the carousel loop started in bindData once the view leaves the window.
        prizeAdapter.stopLoop()
    }

}
