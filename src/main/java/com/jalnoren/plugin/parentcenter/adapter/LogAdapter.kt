/*
 * Shows a list of LogBean records as rows, each in one of three layouts picked by the record's
 * type. Each timestamp is split into a day string and a clock time. A row shows its day header
 * only when its position is the one dateIndex first recorded for that day, so each day's header
 * appears once. Each holder sets its padding and sizes once at creation. Binding only fills in
 * text, header visibility and an HTML message with the time in grey.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.LogBean
import com.jalnoren.utils.LayoutUtil.initLinMargins
import com.jalnoren.utils.LayoutUtil.initPadding
import com.jalnoren.utils.LayoutUtil.initTs
import com.jalnoren.utils.LogUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志Adapter
 */
class LogAdapter(// 上下文
        var context: Context, var logs: List<LogBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type values are 0 for open, 1 for close and 2 for event. getItemViewType returns the
     * record's type unchanged, and onCreateViewHolder sends any value other than 0 or 1 to the
     * event layout.
     */
    var openViewType = 0
        private set
    val closeViewType = 1
    val eventViewType = 2
    var inflater: LayoutInflater? = null
    /**
     * Produces the header text and the dateIndex key, so two records share a header when their
     * calendar day in the device time zone matches.
     */
    val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    /**
     * Uses a 24-hour clock, giving values such as 09:05 or 21:40.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
    /**
     * Maps each day to the position that shows its date header. Cleared when the first row is bound,
     * so a new or refreshed list starts over.
     */
    val dateIndex: HashMap<String,Int> = HashMap()

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return logs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == openViewType) {
            // Inflating against parent without attaching gives the row the parent's layout params;
            // RecyclerView attaches the row itself later.
            viewHolder = OpenGameViewHolder(inflater!!.inflate(R.layout.item_log_open_game, parent, false))
        } else if (viewType == closeViewType) {
            viewHolder = CloseGameViewHolder(inflater!!.inflate(R.layout.item_log_close_game, parent, false))
        } else {
            viewHolder = EventViewHolder(inflater!!.inflate(R.layout.item_log_event, parent, false))
        }

        return viewHolder
    }


    override fun getItemViewType(position: Int): Int {
        return logs[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val log = logs[position]
        if (position == 0) dateIndex.clear()
        // log.time is read as milliseconds since the epoch, which is what Date(Long) expects.
        val date = dateFormat.format(Date(log.time))
        val time = timeFormat.format(Date(log.time))
        var showDate = true
        // Example with days A, A, B at positions 0 to 2, bound in order. Position 0 stores A→0 and
        // shows its header, 1 finds A→0 and hides its header, and 2 stores B→2 and shows its
        // header. Rebinding 1 later still hides its header, and rebinding 0 clears the map and
        // starts over.
        if(dateIndex[date]==null){
            dateIndex[date] = position
            LogUtil.e("onBindViewHolder $position" )
        }else{
            LogUtil.e("onBindViewHolder ${dateIndex[date]} $position" )
            showDate = dateIndex[date] == position
        }
        if (holder is OpenGameViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_log_og_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_og_date).visibility = if (showDate) View.VISIBLE else View.GONE

            // Shows the time in grey, then the opened wording, then the game name in 《》 in the
            // highlight colour.
            val message = "<font color='#999999'>$time</font>   打开了<font color='#ff7a61'>《${log.logMessage}》</font>"
            holder.itemView.findViewById<TextView>(R.id.tv_log_og_msg).text = Html.fromHtml(message)

        } else if (holder is CloseGameViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_date).visibility = if (showDate) View.VISIBLE else View.GONE

            // Same layout as the open row, but with the closed wording.
            val message = "<font color='#999999'>$time</font>   关闭了<font color='#ff7a61'>《${log.logMessage}》</font>"
            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_msg).text = Html.fromHtml(message)
        } else if (holder is EventViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_date).visibility = if (showDate) View.VISIBLE else View.GONE

            // Event rows have no title highlight: the message follows the grey time unchanged.
            val message = "<font color='#999999'>$time</font>   ${log.logMessage}"
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_msg).text = Html.fromHtml(message)
        }

    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class OpenGameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Padding, sizes and margins are applied once per holder because holders are reused across
         * rows, and binding never touches them. The other two holders do the same for their own
         * views.
         */
        init {
            initPadding(itemView, 30f, 20f, 30f, 20f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_og_date), 30)
            initLinMargins(itemView.findViewById<TextView>(R.id.tv_log_og_date), 0f, 0f, 0f, 30f)

            initPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_og), 50f, 30f, 50f, 30f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_og_msg), 36, 28)
        }
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class CloseGameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            initPadding(itemView, 30f, 20f, 30f, 20f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_cg_date), 30)
            initLinMargins(itemView.findViewById<TextView>(R.id.tv_log_cg_date), 0f, 0f, 0f, 30f)

            initPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_cg), 50f, 30f, 50f, 30f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_cg_msg), 36, 28)
        }
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            initPadding(itemView, 30f, 20f, 30f, 20f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_eve_date), 30)
            initLinMargins(itemView.findViewById<TextView>(R.id.tv_log_eve_date), 0f, 0f, 0f, 30f)

            initPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_eve), 50f, 30f, 50f, 30f)
            initTs(itemView.findViewById<TextView>(R.id.tv_log_eve_msg), 36, 28)
        }
    }
}
