/*
 * Lets the user type a place keyword and pick one of the AMap input tips returned for it. Each
 * text change sends an asynchronous tips query, and a successful reply replaces the list. Tapping
 * a row puts that tip's point in the "localPoint" extra, sets RESULT_OK and finishes the activity.
 */
package com.cylazo.trip.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), Inputtips.InputtipsListener {

    override fun initView() {
        initTitleBar(toolbar, true)

        val mAdapter =
            object : BaseQuickAdapter<Tip, BaseViewHolder>(R.layout.item_search) {
                override fun convert(helper: BaseViewHolder, item: Tip) {
                    helper.setText(R.id.tv_search_value, item.name)
                }
            }
        rec_search_result.adapter = mAdapter
        // position indexes mAdapter.data, which holds the list set by the most recent successful
        // tips reply.
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            val localPoint=mAdapter.data[position]
            intent.putExtra("localPoint",localPoint.point)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Declared inside initView so it can capture mAdapter; one instance both watches the field
        // and receives the replies to the queries it starts.
        class InputTipsWatcher : TextWatcher, Inputtips.InputtipsListener {
            override fun onGetInputtips(tips: MutableList<Tip>?, code: Int) {
                // Only code 1000 replaces the list; any other code leaves the tips already shown.
                if (code == 1000) {
                    mAdapter.setList(tips)
                }
            }


            /**
             * Every edit starts a new query and earlier ones are not cancelled, so whichever reply
             * arrives last sets the list.
             */
            override fun afterTextChanged(editable: Editable?) {
                val keyword: String? = this@SearchActivity.edit_query.text.toString()
                // The keyword comes from the whole field rather than the editable argument; no
                // city is given and cityLimit is turned off.
                val inputquery = InputtipsQuery(keyword, null)
                inputquery.cityLimit = false
                val inputTips = Inputtips(this@SearchActivity, inputquery)
                inputTips.setInputtipsListener(this)
                inputTips.requestInputtipsAsyn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
        edit_query.addTextChangedListener(InputTipsWatcher())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun onGetInputtips(tips: MutableList<Tip>?, code: Int) {

    }

}
