/*
 * Shows a list of strings as a single-choice list of radio buttons. selectedPosition holds the
 * checked index and starts at the first option. A tap on any button stores that button's position,
 * rebinds every row so only that button stays checked, and then reports the index to the optional
 * listener set through setOnRadioItemListener.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.widget.BBRadioButton
import com.jalnoren.utils.LayoutUtil.initPadding

/**
 * 单选Adapter
 */
class RadioAdapter(val context: Context, private val options: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index of the checked option. Binding checks exactly the row whose position equals it.
     */
    private var selectedPosition = 0
    private var listener: OnRadioItemListener? = null

    /**
     * 点击事件
     */
    interface OnRadioItemListener {
        fun item(position: Int)
    }

    fun setOnRadioItemListener(listener: OnRadioItemListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_radiobutton, parent, false)
        return RadioViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RadioViewHolder) {
            // Both states are set on every bind, because recycled buttons may still carry an
            // earlier row's check.
            holder.radioButton.isChecked = selectedPosition == position
            holder.radioButton.text = options[position]
        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var radioButton: BBRadioButton

        init {
            radioButton = itemView.findViewById(R.id.rb_type)
            initPadding(radioButton, 90f, 15f, 30f, 15f)

            radioButton.setOnClickListener(this)
        }

        /**
         * A full rebind is needed because the previously checked row can be anywhere in the list.
         * Tapping the already-checked option still rebinds and reports it again.
         */
        override fun onClick(v: View) {
            selectedPosition = adapterPosition
            notifyDataSetChanged()
            if (listener != null) {
                listener!!.item(selectedPosition)
            }
        }
    }
}
