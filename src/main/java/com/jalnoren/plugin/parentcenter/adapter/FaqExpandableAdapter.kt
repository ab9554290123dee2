/*
 * Supplies a two-level expandable list from HelpItem entries, where each title is a group and its
 * answer strings are the children. Group and child rows are inflated only when no recycled view is
 * offered. Their subviews are cached in holder objects kept as the view's tag and are rebound on
 * every call. Expanded groups get a rotated arrow, a highlight text colour and an open background.
 * Collapsed groups get the plain arrow, dark text and a closed background.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.utils.LayoutUtil
import com.jalnoren.utils.UIUtil

class FaqExpandableAdapter(
    val context: Context,
    private var items: List<HelpItem>
) : BaseExpandableListAdapter() {

    data class HelpItem(
        var title: String,
        var answer: List<String>
    )

    override fun getGroup(groupPosition: Int): Any {
        return items[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return items[groupPosition].answer[childPosition]
    }

    /**
     * Ids are the positions themselves, so child ids restart at 0 in every group.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var view: View? = null
        var holder: GroupHolder? = null
        // Sizing through LayoutUtil happens only here, on first inflation. Recycled views keep the
        // sizes they were given and skip this step.
        if (null == convertView) {
            holder = GroupHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false)
            holder.titleView = view.findViewById(R.id.tv_title)
            holder.arrowView = view.findViewById(R.id.iv_arrow)
            holder.itemLayout = view.findViewById(R.id.rl_item)
            holder.expandLayout = view.findViewById(R.id.lin_ex_group)
            LayoutUtil.initRelView(holder.expandLayout, 0f, 110f, 0f, 30f, 0f, 0f)
            LayoutUtil.initLinView(holder.arrowView, 80f, 80f, 26f, 0f, 6f, 0f)
            LayoutUtil.initTs(holder.titleView, 46)
            view.tag = holder
        } else {
            view = convertView
            // Relies on every recycled group view carrying the GroupHolder set above. A view
            // tagged otherwise would make this cast throw.
            holder = view.tag as GroupHolder
        }
        if (holder != null) {
            holder.titleView?.text = items[groupPosition].title
            // Both branches reset the arrow, the colour and the background. A recycled view still
            // carries the previous group's styling, so none of these may be skipped.
            if (isExpanded) {// 展开
                //箭头翻转代码
                val matrix = Matrix()
                //拿到需要翻转的资源图片
                val drawable = UIUtil.getResources().getDrawable(R.mipmap.iv_answer_arrow)
                // The cast assumes the arrow resource loads as a BitmapDrawable. A new rotated
                // bitmap is built every time an expanded group is bound.
                val bd = drawable as BitmapDrawable
                val bitmap = bd.bitmap
                //设置翻转角度
                matrix.setRotate(90f)
                //矩阵位图
                val rotatedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                // Rotating by 90 degrees swaps the dimensions, so a 40×20 arrow becomes 20×40.
                // Filtering is on, so the rotated bitmap is smoothed.
                val rotatedDrawable = BitmapDrawable(rotatedBitmap)
                holder.arrowView?.setBackgroundDrawable(rotatedDrawable)
                holder.titleView?.setTextColor(context.resources.getColor(R.color.pc_blue_color))
                holder.expandLayout?.setBackgroundResource(R.drawable.bg_group_open)
            } else {
                // Restoring the original resource undoes any rotated drawable left by an earlier
                // expanded bind.
                holder.arrowView?.setBackgroundResource(R.mipmap.iv_answer_arrow)
                holder.titleView?.setTextColor(context.resources.getColor(R.color.pc_black_color))
                holder.expandLayout?.setBackgroundResource(R.drawable.bg_group_ont_open)
            }
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return items[groupPosition].answer.size
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var view: View? = null
        var holder: ChildHolder? = null
        if (null == convertView) {
            holder = ChildHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_child, parent, false)
            holder.textView = view.findViewById(R.id.tv_context)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildHolder
        }
        if (holder != null) {
            // Unlike groups, children are resized and restyled on every bind, including for
            // recycled views.
            LayoutUtil.initRelMargins(holder.textView, 110f, 30f, 30f, 30f)
            LayoutUtil.initTs(holder.textView, 40, 34)
            // Rows follow the answer list's order, so an item with three answers shows three child
            // rows.
            holder.textView?.text = items[groupPosition].answer[childPosition]
        }
        return view
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    private inner class GroupHolder {
        var titleView: TextView? = null
        var arrowView: ImageView? = null
        var itemLayout: RelativeLayout? = null
        var expandLayout: LinearLayout? = null
    }

    private inner class ChildHolder {
        var textView: TextView? = null
    }

}
