/*
 * Shows a full-width picker with year, month and day wheels, and reports the chosen date as epoch
 * milliseconds. show(timeMillis) must be the entry point: it first shows the dialog, which runs
 * onCreate and binds the wheels, and only then fills them from the given time, clamped to 1921
 * through the current year. The years, months and days lists back the wheels and are read by
 * selected index. Stopping the year or month wheel rebuilds the day list for that month's length.
 * The OK button rebuilds a Calendar from the three selections and hands its millis to the
 * Listener.
 */
package com.pelvonor.chat.modules.userinfo.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar
import cn.carbs.android.gregorianlunarcalendar.library.util.Util
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.WheelView
import java.util.Calendar

class EditBirthDayDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle), WheelView.OnSelectListener {

    private lateinit var wvYear: WheelView
    private lateinit var wvMonth: WheelView
    private lateinit var wvDay: WheelView

    private val yearStart = 1921
    /**
     * Fixed when the dialog is constructed, so the newest selectable year is the year at that
     * moment; yearSpan counts both ends, giving yearStop - 1921 + 1 rows.
     */
    private val yearStop = Calendar.getInstance().get(Calendar.YEAR)
    private val yearSpan = yearStop - yearStart + 1

    private val dayStart = 1 //显示日历的起始天
    private val dayStop = 31
    private val daySpan = dayStop- dayStart + 1

    private val monthStart = 1 //显示日历的起始月
    private val monthStop = 12 //显示日历的结束月

    /**
     * Backing lists for the wheels; each wheel's selected index is used as an index into its list,
     * so a list must match the data that wheel was last given.
     */
    private var years = ArrayList<String>()
    private var months = ArrayList<String>()
    private var days = ArrayList<String>()

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_birthday)
        wvYear = findViewById(R.id.wv_year)
        wvMonth = findViewById(R.id.wv_month)
        wvDay = findViewById(R.id.wv_day)
        val window = window!!
        val lp = window.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp

        wvYear.setOnSelectListener(this)
        wvMonth.setOnSelectListener(this)
        wvDay.setOnSelectListener(this)

        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            dismiss()
            // Starts from the current instant and replaces only year, month and date, so the time
            // of day is that of the click; Calendar months are zero-based, hence the minus one.
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = years[wvYear.selected].toInt()
            calendar[Calendar.MONTH] = months[wvMonth.selected].toInt() - 1
            calendar[Calendar.DATE] = days[wvDay.selected].toInt()
            listener?.onSaveEditClick(calendar.timeInMillis)
        }
    }

    fun show(timeMillis: Long){
        // show() comes first because onCreate, which assigns the lateinit wheels, runs on the
        // first show; filling them earlier would touch uninitialized properties.
        show()
        init(timeMillis)
    }

    private fun init(timeMillis: Long) {
        val ca = Calendar.getInstance()
        ca.timeInMillis = timeMillis
        setConfigs(ca)
    }

    private fun setConfigs(ca: Calendar) {
        var ca = ca
        // Out-of-range dates are clamped rather than rejected, so a time in 1900 becomes 1 January
        // 1921.
        if (!checkCalendarAvailable(ca, yearStart, yearStop)) {
            ca = adjustCalendarByLimit(ca, yearStart, yearStop)
        }
        setDisplayValuesForAll(ChineseCalendar(ca))
    }

    private fun setDisplayValuesForAll(cc: ChineseCalendar) {
        setDisplayData()
        initValuesForY(cc)
        initValuesForM(cc)
        initValuesForD(cc)
    }

    /*设置年份*/
    private fun initValuesForY(cc: ChineseCalendar) {
        val yearNumber = cc[Calendar.YEAR]
        wvYear.setData(years)
        // Found because setConfigs has clamped the year into the years list.
        val yearHour = years.indexOf(yearNumber.toString())
        wvYear.setDefault(yearHour)
    }

    /*设置月份*/
    private fun initValuesForM(cc: ChineseCalendar) {
        val monthHour = cc[Calendar.MONTH] + 1
        wvMonth.setData(months)
        wvMonth.setDefault(months.indexOf(monthHour.toString()))
    }

    /*设置天数*/
    private fun initValuesForD(cc: ChineseCalendar) {
        // Replaces the fixed 1..31 list from setDisplayData with the real month length, e.g.
        // February of a leap year gives 29 entries.
        val sumOfDayInMonth = Util.getSumOfDayInMonthForGregorianByMonth(
            cc[Calendar.YEAR],
            cc[Calendar.MONTH] + 1
        )
        val dayNumber = cc[Calendar.DATE]
        days.clear()
        var i = 0
        while (i < sumOfDayInMonth) {
            days.add((i + dayStart).toString())
            i++
        }
        wvDay.setData(days)
        wvDay.setDefault(days.indexOf(dayNumber.toString()))
    }

    /*初始化数据*/
    private fun setDisplayData() {
        years.clear()
        months.clear()
        days.clear()
        if (yearSpan > 0) {
            for (i in 0 until yearSpan) {
                years.add((yearStart + i).toString())
            }
        }
        if (daySpan > 0) {
            for (j in 0 until daySpan) {
                days.add((dayStart + j).toString())
            }
        }
        months.addAll(context.resources.getStringArray(R.array.MonthEnglish).toList())
    }

    /*调整最大值和最小值*/
    private fun adjustCalendarByLimit(ca: Calendar, yearBegin: Int, yearEnd: Int): Calendar {
        // Below the range the date becomes the first day of the first month of yearBegin; above
        // it, the last day of December of yearEnd, taken from the month-length helper.
        val yearCurrent = ca[Calendar.YEAR]
        if (yearCurrent < yearBegin) {
            ca[yearBegin, monthStart - 1] = dayStart
        }
        if (yearCurrent > yearEnd) {
            ca[yearEnd, monthStop - 1] = Util.getSumOfDayInMonthForGregorianByMonth(yearEnd, monthStop)
        }
        return ca
    }

    /*最大最小值检查*/
    private fun checkCalendarAvailable(cc: Calendar, minYear: Int, maxYear: Int): Boolean {
        val yearCurrent = cc[Calendar.YEAR]
        return minYear <= yearCurrent && yearCurrent <= maxYear
    }

    /*更新天*/
    private fun updateDays() {
        // A negative index means the wheel has no selection, so nothing is rebuilt.
        if (wvYear.selected < 0) return
        if (wvMonth.selected < 0) return
        if (wvDay.selected < 0) return
        val year = years[wvYear.selected].toInt()
        val month = months[wvMonth.selected].toInt()
        val sumOfDayInMonth = Util.getSumOfDayInMonthForGregorianByMonth(year, month)
        // Saves the selected day text before the list is cleared; the local name shadows the
        // field, so this.days refers to the list.
        val days = this.days[wvDay.selected]
        this.days.clear()
        for (i in 0 until sumOfDayInMonth) {
            this.days.add((dayStart + i).toString())
        }
        wvDay.setData(this.days)
        // Keeps the same day if the new month has it, otherwise falls back to index 0: with 31
        // selected and a switch to a 30-day month, the wheel resets to day 1.
        var hourIdx = this.days.indexOf(days)
        hourIdx = if (hourIdx != -1) hourIdx else 0
        wvDay.setDefault(hourIdx)
    }

    override fun endSelect(wheelView: WheelView, id: Int, text: String?) {
        // Only year or month changes can alter the month's length, so stops on the day wheel are
        // ignored.
        if (wheelView == wvYear || wheelView == wvMonth) {
            updateDays()
        }
    }

    override fun selecting(wheelView: WheelView, id: Int, text: String?) {}


    /**
     * 选中回调
     */
    interface Listener {
        fun onSaveEditClick(timeMillis: Long)
    }
}
