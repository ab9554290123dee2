/*
 * Shows course rooms as a row of scalable cards framed by a leading and a trailing boundary item,
 * with one card at full size and the others shrunk to collapsedScale. Adapter positions are offset
 * by one from list indices because the first and last positions are the boundaries, and
 * getDataIndex converts between them. Which card is expanded is shared through expandedPosition
 * and expandedView, which each CardViewHolder reads when bound and writes when it expands.
 * Expanding and collapsing run a ValueAnimator whose frames call applyScale to resize the card and
 * its item width, reached through the CardUnfoldListener kept in each card's view tag.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.jalnoren.app.App
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.CourseRoomBean
import com.jalnoren.plugin.parentcenter.growth.AgeStageHelper
import com.jalnoren.plugin.parentcenter.widget.RoundAngleImageView
import com.jalnoren.umeng.UmengAnalytics
import com.taldavex.magina.autolayout.AutoLayout
import com.taldavex.magina.autolayout.widget.AutoLinearLayout
import com.taldavex.magina.autolayout.widget.AutoRelativeLayout
import com.taldavex.magina.autolayout.widget.AutoTextView

/**
 * description:课程房间卡片适配
 */
class CourseCardAdapter(context: Context, list: List<CourseRoomBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var courseRooms: List<CourseRoomBean>
    /**
     * Card width in pixels at full scale before the left margin is added, and the lower bound for
     * the end boundary's width: 414 design units times AutoLayout's unit size.
     */
    var minWidth = 414f * AutoLayout.getUnitSize()
    var baseHeight = 704 * AutoLayout.getUnitSize()
    /**
     * Adapter position of the expanded card. The value 1 is the first real card, since position 0
     * is the start boundary. expand() writes it and fitState reads it on each bind.
     */
    var expandedPosition: Int = 1
    var layoutInflater: LayoutInflater? = null

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Item view last marked expanded, so that a later expand() can collapse it through its tag.
     */
    var expandedView: View? = null

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        this.courseRooms = list
    }

    /**
     * Views are inflated with a null parent, so the XML root's layout attributes are not applied;
     * the end holder and applyScale set item widths themselves.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == startType) {
            var view = layoutInflater!!.inflate(R.layout.view_course_card_start_boundary, null)
            return StartViewHolder(view)
        } else if (viewType == endType) {
            var view = layoutInflater!!.inflate(R.layout.view_course_card_end_boundary, null)
            return EndViewHolder(view)
        } else {
            var view = layoutInflater!!.inflate(R.layout.view_course_card, null)
            return CardViewHolder(view)
        }
    }

    /**
     * Only the first and last positions are boundaries, so each position between them is a card.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return startType
        } else if (position == itemCount - 1) {
            return endType
        } else {
            return cardType
        }
    }

    /**
     * Two extra items for the start and end boundaries, so an empty list still shows both
     * boundaries.
     */
    override fun getItemCount(): Int {
        return courseRooms.size + 2
    }

    /**
     * Subtracts one for the start boundary and clamps to the first or last entry. With three
     * rooms, position 0 gives 0, position 2 gives 1 and position 4 (the end boundary) gives 2.
     */
    fun getDataIndex(position: Int): Int {
        var pos = position - 1
        if (pos >= 0 && pos < courseRooms.size) return pos
        if (pos < 0) return 0
        if (pos >= courseRooms.size) return courseRooms.size - 1
        return pos
    }

    /**
     * Takes an adapter position, such as the one passed to onItemClick, not a list index.
     */
    fun getCourseRoom(position: Int): CourseRoomBean {
        return courseRooms.get(getDataIndex(position))
    }


    /**
     * Boundaries get only their fixed artwork. Cards get age-stage text and images from
     * AgeStageHelper keyed by age_text, then bindCourseRoom schedules the scale for this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is StartViewHolder) {
            holder.itemView.findViewById<RoundAngleImageView>(R.id.img_start_border).setBackgroundResource(R.mipmap.iv_baby_course_head)
        } else if (holder is EndViewHolder) {
            holder.itemView.findViewById<RoundAngleImageView>(R.id.img_end_border).setBackgroundResource(R.mipmap.iv_baby_course_end)
        } else if (holder is CardViewHolder) {
            var bean = courseRooms[getDataIndex(position)]
            holder.bindCourseRoom(bean)
            holder.itemView.findViewById<AutoTextView>(R.id.tv_cc_age).text = AgeStageHelper.getAgeLabel(bean.age_text)
            holder.itemView.findViewById<AutoTextView>(R.id.tv_content).text = AgeStageHelper.getAgeDescription(bean.age_text)
            holder.itemView.findViewById<RoundAngleImageView>(R.id.img_bg).setBackgroundResource(AgeStageHelper.getAgeCardImage(bean.age_text))
            holder.itemView.findViewById<AutoLinearLayout>(R.id.lin_educational_objective).setBackgroundResource(AgeStageHelper.getAgeGoalsBackground(bean.age_text))
            holder.itemView.findViewById<AutoTextView>(R.id.tv_course_count).text = bean.courseNumEx
            // The 'learning' label wins over 'suggested' when both flags are set; with neither
            // flag set the label is removed from layout.
            if (bean.is_learning) {
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).text = context.resources.getText(R.string.txt_is_learning)
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).setTextColor(context.resources.getColor(R.color.color_is_learning))
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).visibility = View.VISIBLE
            } else if (bean.suggest_learn) {
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).text = context.resources.getText(R.string.txt_suggest_learn)
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).setTextColor(context.resources.getColor(R.color.color_suggest_learn))
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<AutoTextView>(R.id.tv_suggest_learn).visibility = View.GONE
            }
            if (bean.updateCourse) {
                holder.itemView.findViewById<ImageView>(R.id.img_update).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.img_update).visibility = View.GONE
            }
        }

    }

    inner class StartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Width of the trailing boundary is the phone config height minus 1170 units, raised to
     * minWidth when smaller.
     */
    inner class EndViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            var endWidth: Float = 0f
            endWidth = App.getPhoneConf().height - 1170f * AutoLayout.getUnitSize()
            if (endWidth < minWidth) {
                endWidth = minWidth
            }
            itemView.layoutParams = ViewGroup.LayoutParams(endWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var courseRoom: CourseRoomBean? = null
        /**
         * State flags compared by isExpanded, expand and collapse; a new holder starts collapsed
         * until fitState runs.
         */
        val collapsedState: Int = 0
        val expandedState: Int = 1
        var currentState: Int = collapsedState
        val animationDuration: Long = 300
        /**
         * Scale of every non-expanded card and the zero point of applyScale's margin formula.
         */
        var collapsedScale: Float = 0.9f


        /**
         * Posted at each bind, so a recycled holder takes the state of its new position.
         */
        val fitState = object : Runnable {
                override fun run() {
                    // A match with this holder's current adapter position snaps to full scale,
                    // records this view as expandedView and sends the analytics event with the
                    // room's age range. Any other position snaps to collapsedScale without
                    // animation.
                    if (expandedPosition == getAdapterPosition()) {
                        applyScale(1f)
                        var bean = courseRooms[getDataIndex(expandedPosition)]
                        UmengAnalytics.get().sendEvent("CDBC0233B7D26AE75ED80EE85ECA497B", AgeStageHelper.getAgeRange(bean.age_text))
                        expandedView = itemView
                        currentState = expandedState
                    } else {
                        applyScale(collapsedScale)
                        currentState = collapsedState
                    }
                }
        }

        init {
            // The view tag lets code holding only an item view, such as another card's expand(),
            // query and change this card's state.
            itemView.tag = object : CardUnfoldListener {
                override fun isExpanded(): Boolean {
                    return currentState == expandedState
                }

                override fun expand() {
                    // Returning early keeps repeated calls from starting a second animation.
                    if (currentState == expandedState) {
                        return
                    }
                    // Collapses the card recorded in expandedView first, before this one grows.
                    val unfoldedItemView = expandedView
                    if (unfoldedItemView != null) {
                        val unfoldedViewHolderTag = unfoldedItemView.tag
                        if (unfoldedViewHolderTag is CardUnfoldListener) {
                            unfoldedViewHolderTag.collapse()
                        }
                    }
                    val animator = ValueAnimator.ofFloat(collapsedScale, 1f)
                    animator.addUpdateListener(expandUpdateListener)
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(p0: Animator?) {
                        }

                        override fun onAnimationEnd(p0: Animator?) {
                            // By the time this runs, expandedPosition already holds this card's
                            // layout position, because it is set right after start(). The event
                            // therefore reports this card's age range.
                            var bean = courseRooms[getDataIndex(expandedPosition)]
                            UmengAnalytics.get().sendEvent("CDBC0233B7D26AE75ED80EE85ECA497B", AgeStageHelper.getAgeRange(bean.age_text))
                        }

                        override fun onAnimationCancel(p0: Animator?) {
                        }

                        override fun onAnimationStart(p0: Animator?) {
                        }
                    })
                    animator.duration = animationDuration
                    animator.start()
                    // State and shared fields change at once, not when the animation ends, so a
                    // quick second call returns early.
                    currentState = expandedState
                    expandedView = itemView
                    expandedPosition = getLayoutPosition()
                }

                override fun collapse() {
                    if (currentState == collapsedState) {
                        return
                    }
                    // Shrinks from full size back to collapsedScale; the shared expanded fields
                    // are left as they are.
                    val animator = ValueAnimator.ofFloat(1f, collapsedScale)
                    animator.addUpdateListener(collapseUpdateListener)
                    animator.duration = animationDuration
                    animator.start()
                    currentState = collapsedState
                }

            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The adapter position counts the start boundary, so listeners map it with
                    // getDataIndex or getCourseRoom.
                    onItemClickListener?.onItemClick(v, getAdapterPosition())
                }

            })
        }

        fun bindCourseRoom(courseRoomBean: CourseRoomBean) {
            courseRoom = courseRoomBean
            // Posting instead of calling directly lets getAdapterPosition and view sizes settle
            // before the state is applied.
            itemView.post(fitState)
        }

        /**
         * Each call posts its work, so layout changes land one step after the animator value.
         * Worked with unit size u: at 0.9 the left margin is 94u, w is 508u × -0.1 / 2 = -25.4u
         * and the item width is 46u + 414u + 94u - 94u - 50.8u = 409.2u. At 1.0 the margin is
         * 384u, w is 0 and the width is 750u.
         */
        private fun applyScale(scale: Float) {
            itemView.post(object : Runnable {
                override fun run() {
                    //缩放时把锚点从中心移到左下角
                    itemView.findViewById<AutoRelativeLayout>(R.id.lay).setPivotX(0f)
                    // The pivot uses the measured height, which is only known once the view has
                    // been laid out.
                    itemView.findViewById<AutoRelativeLayout>(R.id.lay).setPivotY(itemView.findViewById<AutoRelativeLayout>(R.id.lay)!!.getHeight() * 1.0f)
                    var marginLeft = 94f * AutoLayout.getUnitSize()
                    // The margin grows linearly from 94u at collapsedScale to 384u at full scale,
                    // since 2900 × 0.1 = 290 units.
                    marginLeft += (scale - collapsedScale) * 2900f * AutoLayout.getUnitSize()
                    var params = itemView.findViewById<AutoLinearLayout>(R.id.lin_educational_objective)!!.layoutParams as RelativeLayout.LayoutParams
                    params.setMargins(marginLeft.toInt(), 0, 0, 0)
                    itemView.findViewById<AutoLinearLayout>(R.id.lin_educational_objective).requestLayout()
                    itemView.findViewById<AutoRelativeLayout>(R.id.lay).requestLayout()
                    itemView.findViewById<AutoRelativeLayout>(R.id.lay)!!.scaleX = scale
                    itemView.findViewById<AutoRelativeLayout>(R.id.lay)!!.scaleY = scale
                    var relativeParams = itemView.findViewById<AutoRelativeLayout>(R.id.lay).layoutParams as RelativeLayout.LayoutParams
                    // w is zero at full scale and negative below it, so the doubled right margin
                    // pulls in the space the scaled-down content no longer covers. w is truncated
                    // to Int before doubling.
                    var w = (minWidth + marginLeft) * (scale - 1) / 2f
                    relativeParams.setMargins(0, 0, 2 * w.toInt(), 0)
                    itemView.layoutParams!!.width = (46f * AutoLayout.getUnitSize() + (minWidth + marginLeft - 94f * AutoLayout.getUnitSize() + 2 * w)).toInt()
                    // Widths short of minWidth by less than 10 px are raised to minWidth. The
                    // collapsed 409.2u is 4.8 px short when u is 1, so it is raised to 414 px.
                    if (minWidth - itemView.layoutParams!!.width > 0 && minWidth - itemView.layoutParams!!.width < 10) {
                        itemView.layoutParams!!.width = minWidth.toInt()
                    }
                    itemView.requestLayout()
                }
            })
        }

        /**
         * Both listeners pass each animated value to applyScale and differ only in which animator
         * they are added to.
         */
        var expandUpdateListener: ValueAnimator.AnimatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val scale = animation.animatedValue as Float
                applyScale(scale)
            }

        }
        var collapseUpdateListener: ValueAnimator.AnimatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val scale = animation.animatedValue as Float
                applyScale(scale)
            }
        }
    }

    /**
     * Reached through a card's view tag, so a caller needs only the item view to check or change
     * its expanded state.
     */
    interface CardUnfoldListener {
        fun isExpanded(): Boolean

        fun expand()

        fun collapse()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private val startType = 0
        private val endType = 1
        private val cardType = 2
    }
}
