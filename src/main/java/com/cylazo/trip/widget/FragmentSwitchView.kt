/*
 * Makes a two-item toggle: any tap on the view switches currentItem between 0 and 1. The tap also
 * moves the slider layout to the matching edge and swaps the two labels' text colours.
 * fragmentChangedListener is told the new index after each switch.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylazo.trip.R

class FragmentSwitchView @SuppressLint("InflateParams") constructor(context: Context, attributes: AttributeSet) : LinearLayout(context, attributes) {
    /**
     * Always 0 or 1, and starts at 0, with the slider at the start and item two's text white.
     */
    var currentItem = 0
    var fragmentChangedListener: FragmentChangedListener? = null


    interface FragmentChangedListener {
        fun onFragmentChanged(currentItem: Int)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_fragmentswitchview, this)
        val itemLy = view.findViewById<LinearLayout>(R.id.view_fragmentswitchview_item_ly)
        val itemOneTv = view.findViewById<TextView>(R.id.view_fragmentswitchview_itemone_tv)
        val itemTwoTv = view.findViewById<TextView>(R.id.view_fragmentswitchview_itemtwo_tv)
        //空点击监听：点击滑块本身不触发切换
        itemLy.setOnClickListener { }
        view.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // The slider's params are RelativeLayout params, so the inflated layout must place
                // it inside a RelativeLayout.
                val layoutParams = itemLy.layoutParams as RelativeLayout.LayoutParams
                if (currentItem == 0) {
                    currentItem = 1
                    // The opposite alignment is removed first so the slider is never pinned to
                    // both edges. Example: from 0, a tap sets 1, aligns the slider to the end, and
                    // makes item one white and item two black.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    // Assigning the params back makes the view re-lay itself out; changing the
                    // rules alone would not move it.
                    itemLy.layoutParams = layoutParams
                    itemOneTv.setTextColor(resources.getColor(android.R.color.white))
                    itemTwoTv.setTextColor(resources.getColor(android.R.color.black))
                } else {
                    currentItem = 0
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    itemLy.layoutParams = layoutParams
                    itemOneTv.setTextColor(resources.getColor(android.R.color.black))
                    itemTwoTv.setTextColor(resources.getColor(android.R.color.white))
                }
                // The listener gets the index after the state and colours have already changed.
                if (fragmentChangedListener != null) {
                    fragmentChangedListener?.onFragmentChanged(currentItem)
                }
            }
        })
    }
}
