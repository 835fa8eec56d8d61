/*
 * Shows a searchable drop-down list of region area codes, anchored under a view and built on a
 * PopupWindow that holds a RecyclerView. The caller's AreaCodeInfo list is the shared source of
 * truth. Item clicks rewrite its selection flags, and each search, selection or dismiss-with-text
 * pushes a fresh copy of it, or a filtered subset, into the adapter. The adapter then moves the
 * selected entry to the top. show() opens and styles the popup and reports focus true; dismissing
 * reports false and clears any search text.
 */
package com.xd.intl.account.v2.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.l1_2
import androidx.core.view.w0_2
import androidx.recyclerview.widget.RecyclerView

import com.xd.intl.account.R
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.invisible
import com.xd.intl.common.base.visible
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils

/**
 * Views are built immediately through initView. The list passed in is edited in place on
 * selection, so the caller sees the changed selection flags.
 */
class PhoneAreaSelectorWindow constructor(
    private val context : Context, private val anchorView : View, private val originAreaCodeInfos : ArrayList<AreaCodeInfo>
) {
    private val mPopupWindow = PopupWindow()

    private var recyclerView : RecyclerView? = null

    private var mAdapter : AreaCodeAdapter? = null

    private var onFocusChangeListener : ((Boolean) -> Unit)? = null

    private var onItemSelectedListener : ((AreaCodeInfo) -> Unit)? = null

    private var etSearch : EditText? = null

    private val maxHeight by lazy { UIUtils.dp2px(204F) }

    init {
        initView()
    }

    private fun initView() {
        val contentView = View.inflate(context, R.layout.xd_acc_window_phone_area_selector, null)
        contentView.findViewById<TextView>(R.id.tv_select_tips)?.setText(Res.getStringValue(context, "xdg_select_country_region_tips"))
        etSearch = contentView.findViewById(R.id.et_area_code_search_input)
        mPopupWindow.contentView = contentView
        // Width is 256dp unless the screen minus 72dp is narrower. For example, a 300dp-wide
        // screen gives 228dp.
        mPopupWindow.width = UIUtils.dp2px(256F).coerceAtMost(UIUtils.getScreenWidth(context) - UIUtils.dp2px(72F))
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.isTouchable = true
        // Being focusable lets the search field take keyboard input, and outside touches close the
        // popup.
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = true
        // The filter is reset only when search text remains, so the next show() starts from the
        // full list.
        mPopupWindow.setOnDismissListener {
            onFocusChangeListener?.invoke(false)
            if (etSearch?.text?.isNotEmpty() == true) {
                etSearch?.setText("")
                mAdapter?.updateAllData(originAreaCodeInfos)
            }
        }
        recyclerView = contentView.findViewById(R.id.rv_area_code_list)
        recyclerView?.run {
            mAdapter = AreaCodeAdapter(
                this@PhoneAreaSelectorWindow.context, originAreaCodeInfos,
            ) {
                // The popup closes on every click. Clicking the already-selected entry changes
                // nothing else.
                dismiss()
                if (!it.isSelected) {
                    // If no entry is selected, the index is -1 and getOrNull yields null, so this
                    // step is skipped. Otherwise the old entry is replaced by its copy() with
                    // isSelected cleared.
                    val currentAreaCodeIndex = originAreaCodeInfos.indexOfFirst { areaCodeInfo -> areaCodeInfo.isSelected }
                    originAreaCodeInfos.getOrNull(currentAreaCodeIndex)?.let {
                        val areaCodeInfo = it.copy()
                        areaCodeInfo.isSelected = false
                        originAreaCodeInfos[currentAreaCodeIndex] = areaCodeInfo
                    }
                    // The match is by region, so a click on a row from a filtered list marks the
                    // matching entry in the source list.
                    originAreaCodeInfos.find { areaCodeInfo -> areaCodeInfo.region == it.region }?.run {
                        isSelected = true
                    }
                    onItemSelectedListener?.invoke(it)
                    mAdapter?.updateAllData(originAreaCodeInfos)
                }
            }
            adapter = mAdapter
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty query, including the one caused by clearing on dismiss, restores the
                // full list.
                val query = s.toString()
                if (query.isEmpty()) {
                    mAdapter?.updateAllData(originAreaCodeInfos)
                    return
                }

                val filteredList = ArrayList<AreaCodeInfo>()
                for (item in originAreaCodeInfos) {
                    val regionName = item.regionName
                    val areCodeName = item.areaCodeName
                    // This is a case-insensitive substring match on either name. For example, the
                    // query "ger" keeps "Germany". Entries with null names never match on that
                    // field.
                    if (regionName?.contains(query, true) == true || areCodeName?.contains(query, true) == true) {
                        filteredList.add(item)
                    }
                }
                mAdapter?.updateAllData(filteredList)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // The search field is shown only when there are 10 or more entries.
        if (originAreaCodeInfos.size < 10) {
            etSearch?.gone()
        } else {
            etSearch?.visible()
        }
    }

    /**
     * This runs from show() after the popup is displayed. The height check is posted so it reads
     * the laid-out height.
     */
    private fun setupPopupWindowStyle() {
        w0_2.E0(mPopupWindow.contentView)?.run {
            d(l1_2.m_2.i())
            i(true)
            j(2)
        }
        // Cap the popup content height once it has been laid out
        mPopupWindow.contentView?.post {
            // Content 204dp or taller is fixed at 204dp. Shorter content keeps wrap-content
            // height.
            if ((mPopupWindow.contentView?.height ?: 0) >= maxHeight) {
                mPopupWindow.contentView?.layoutParams?.height = maxHeight
            }
        }
    }

    fun dismiss() {
        if (mPopupWindow.isShowing) mPopupWindow.dismiss()
    }

    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) {
        this.onFocusChangeListener = listener
    }

    fun setOnItemSelectedListener(listener: (AreaCodeInfo) -> Unit) {
        this.onItemSelectedListener = listener
    }

    fun show() {
        // With fewer than 2 entries, nothing opens and no focus callback fires.
        if (originAreaCodeInfos.size < 2) return
        if (!mPopupWindow.isShowing) mPopupWindow.showAsDropDown(anchorView, 0, 0)
        // The list is scrolled back to the top, where updateAllData places the selected entry.
        recyclerView?.smoothScrollToPosition(0)
        setupPopupWindowStyle()
        onFocusChangeListener?.invoke(true)
    }

    inner class AreaCodeAdapter constructor(
        private val context : Context,
        originData : List<AreaCodeInfo> = ArrayList(),
        private val onItemSelectedFunc : (AreaCodeInfo) -> Unit,
    ) : RecyclerView.Adapter<AreaCodeAdapter.ViewHolder>() {
        /**
         * The adapter keeps its own list, so later edits to the caller's list show only after
         * updateAllData.
         */
        private val mData = mutableListOf<AreaCodeInfo>()

        init {
            mData.addAll(originData)
        }

        override fun getItemCount() : Int = mData.size

        override fun onCreateViewHolder(
            parent : ViewGroup, viewType : Int
        ) : ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_area_code_info, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder : ViewHolder, position : Int) {
            val item = mData[position]
            holder.bind(item)
            // The listener is reset on every bind, so the captured item always matches the row
            // currently shown.
            holder.itemView.setOnClickListener {
                onItemSelectedFunc.invoke(item)
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun updateAllData(data : List<AreaCodeInfo>) {
            val newData = mutableListOf<AreaCodeInfo>()
            newData.addAll(data)
            // Move the selected item to the top of the list
            val index = newData.indexOfFirst { it.isSelected }
            // If the selected entry is at index 5, it is removed and a copy is inserted at 0,
            // which shifts the others down. An index of 0 or -1 leaves the order unchanged.
            if (index > 0) {
                newData.add(0, newData.removeAt(index).copy())
            }
            mData.clear()
            mData.addAll(newData)
            notifyDataSetChanged()
        }

        inner class ViewHolder constructor(itemView : View) : RecyclerView.ViewHolder(itemView) {
            private val tvRegionName = itemView.findViewById<TextView>(R.id.tv_region_name)
            private val tvAreaCode = itemView.findViewById<TextView>(R.id.tv_area_code)
            private val ivCurrentSelected = itemView.findViewById<ImageView>(R.id.iv_current_selected)

            fun bind(areaCodeInfo : AreaCodeInfo) {
                tvRegionName.text = areaCodeInfo.regionName
                tvAreaCode.text = areaCodeInfo.areaCodeName
                val selected = areaCodeInfo.isSelected
                // Using invisible rather than gone keeps the icon's space, so rows stay aligned.
                if (selected) {
                    ivCurrentSelected.visible()
                } else {
                    ivCurrentSelected.invisible()
                }
                // The selected state is also set on the text views, so selected-state styling in
                // the item layout follows the selection.
                tvRegionName.isSelected = selected
                tvAreaCode.isSelected = selected
            }
        }
    }
}
