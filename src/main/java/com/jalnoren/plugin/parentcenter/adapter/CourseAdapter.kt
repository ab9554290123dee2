/*
 * Feeds a list of CourseBean cards to a RecyclerView and keeps one of them styled as selected.
 * Binding fills in the title, the subject icon and an image loaded with Glide. The look of the
 * selection lives in each holder, which styles its title once on a posted check and again whenever
 * the CardLayoutListener stored in itemView.tag receives onTransform. selectedPosition is the
 * state all holders share: it starts at 0, onSettled changes it when a different card settles, and
 * each change goes to listener.changePosition. A tap on any card other than the selected one goes
 * to listener.onItemClick and does not change the selection.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.CourseBean
import com.jalnoren.plugin.parentcenter.growth.AgeStageHelper
import com.jalnoren.plugin.parentcenter.widget.RoundAngleImageView
import com.jalnoren.plugin.parentcenter.widget.layoutmanager.CardLayoutListener
import com.jalnoren.utils.LayoutUtil.initTs
import com.jalnoren.utils.UrlUtil
import com.bumptech.glide.Glide
import com.taldavex.magina.autolayout.widget.AutoRelativeLayout
import com.taldavex.magina.autolayout.widget.AutoTextView

/**
 * 益智Adapter
 */
class CourseAdapter(// 上下文
        var context: Context, var courses: List<CourseBean>, var selectedColorId: Int = R.color.color_course_0_2) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the card drawn as selected. Every holder reads it, and onSettled rewrites it.
     */
    var selectedPosition = 0
    /**
     * Optional. Each call site checks it for null, so with no listener set, taps and selection
     * changes go unreported.
     */
    var listener: OnCourseItemListener? = null
    var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * 点击事件
     */
    interface OnCourseItemListener {
        /**
         * Called for a tap on any card other than the currently selected one.
         */
        fun onItemClick(view: View, position: Int)

        /**
         * Called with the new index once a different card has settled as the selected one.
         */
        fun changePosition(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater!!.inflate(R.layout.item_course_unit, null)
        return CourseViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    /**
     * Returns null instead of throwing for a null or out-of-range index. With three courses, 3 and
     * -1 both give null, and 2 gives the last course.
     */
    fun getCourse(position: Int?): CourseBean? {
        if (position == null) return null
        return if (position in 0 until courses.size) courses[position] else null

    }

    /**
     * Only content is set here. The title's boldness, colour and initTs value follow
     * selectedPosition and are applied by the holder, not here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val course = courses[position]
        holder!!.itemView.findViewById<AutoTextView>(R.id.tv_title).text = course.knowledge_name
        holder.itemView.findViewById<ImageView>(R.id.icon_discipline).setBackgroundResource(AgeStageHelper.getDisciplineIcon(course.subject_id))

        // The image path is appended to the resource base URL. The same default icon shows while
        // loading and when loading fails.
        Glide.with(context)
                .load(UrlUtil.getUrl4ResourceUrl() + course.image)
                .placeholder(R.mipmap.icon_default_unit)
                .error(R.mipmap.icon_default_unit)
                .into(holder.itemView.findViewById<RoundAngleImageView>(R.id.img_unit))

    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Largest shrink applied to a card: a card at or beyond scale positions from the centre is
         * drawn at 1 - 0.25 = 0.75 of its size.
         */
        var scaleFactor = 0.25f

        init {

            // Posted because adapterPosition is not yet known while the holder is being
            // constructed, so the position is read on a later turn of the UI thread. The selected
            // card gets bold text, selectedColorId and initTs 50; any other card gets normal grey
            // text and initTs 40.
            itemView.findViewById<AutoTextView>(R.id.tv_title).post {
                if (selectedPosition == adapterPosition) {
                    itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText = true
                    itemView.findViewById<AutoTextView>(R.id.tv_title).setTextColor(context.resources.getColor(selectedColorId))
                    initTs(itemView.findViewById<AutoTextView>(R.id.tv_title), 50)
                } else {
                    itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText = false
                    itemView.findViewById<AutoTextView>(R.id.tv_title).setTextColor(Color.parseColor("#999999"))
                    initTs(itemView.findViewById<AutoTextView>(R.id.tv_title), 40)
                }
            }

            // Kept in the tag so that code holding only the item view can reach this card's
            // transform and settle callbacks.
            itemView.tag = object : CardLayoutListener {
                override fun onTransform(itemPosition: Float, scale: Int) {

                    // The pivot sits at the horizontal middle and the bottom edge of the card, so
                    // the card shrinks toward its bottom centre.
                    itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).setPivotX(itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).layoutParams.width.toFloat() / 2)
                    itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).setPivotY(itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).layoutParams.height.toFloat())
                    // Distance from the centre is capped at scale. For example, itemPosition -0.5
                    // with scale 1 gives size 0.875 and cover alpha 0.5, while itemPosition 3 with
                    // scale 2 is capped at 2 and gives size 0.75 and alpha 0.
                    var distance = Math.abs(itemPosition)
                    if (distance - scale > 0) {
                        distance = scale.toFloat()
                    }

                    val scaleValue = 1 - scaleFactor * (distance / scale)
                    itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).setScaleX(scaleValue)
                    itemView.findViewById<AutoRelativeLayout>(R.id.rel_card).setScaleY(scaleValue)

                    if (selectedPosition == adapterPosition) {
                        // The title style is changed only when it differs from the wanted state,
                        // so repeated transforms do not redo the text work on every call.
                        if (!itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText) {
                            itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText = true
                            itemView.findViewById<AutoTextView>(R.id.tv_title).setTextColor(context.resources.getColor(selectedColorId))
                            initTs(itemView.findViewById<AutoTextView>(R.id.tv_title), 50)
                        }

                        if (itemView.findViewById<ImageView>(R.id.img_cover).visibility == View.GONE) {
                            itemView.findViewById<ImageView>(R.id.img_cover).visibility = View.VISIBLE
                        }
                        // The cover fades as the selected card moves away from the centre,
                        // reaching alpha 0 at distance scale.
                        itemView.findViewById<ImageView>(R.id.img_cover).alpha = 1 - (distance / scale)
                    } else {
                        if (itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText) {
                            itemView.findViewById<AutoTextView>(R.id.tv_title).paint.isFakeBoldText = false
                            itemView.findViewById<AutoTextView>(R.id.tv_title).setTextColor(Color.parseColor("#999999"))
                            initTs(itemView.findViewById<AutoTextView>(R.id.tv_title), 40)
                        }

                        if (itemView.findViewById<ImageView>(R.id.img_cover).visibility == View.VISIBLE) {
                            itemView.findViewById<ImageView>(R.id.img_cover).visibility = View.GONE
                        }
                    }
                }

                // The selection changes only when a card comes to rest in the centre.
                // changePosition fires once per change, not on every settle.
                override fun onSettled() {
                    if (selectedPosition != adapterPosition) {
                        selectedPosition = adapterPosition
                        if (null != listener) {
                            listener!!.changePosition(selectedPosition)
                        }
                    }
                }
            }

            // Taps on the selected card are ignored. A tap never moves the selection here; that is
            // left to the listener and to onSettled.
            itemView.setOnClickListener {
                if (selectedPosition != adapterPosition) {
                    if (null != listener) {
                        listener!!.onItemClick(it, adapterPosition)
                    }
                }
            }
        }
    }


}
