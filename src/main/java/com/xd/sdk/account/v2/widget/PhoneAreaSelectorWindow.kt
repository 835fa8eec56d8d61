/*
 * Shows a dropdown popup under the anchor view that lists area-code entries, lets the user filter
 * them by text and marks one entry as selected. The constructor builds the popup, the list adapter
 * and the search watcher once; show() opens it and dismiss() closes it. A tap closes the popup,
 * moves the selected flag within originAreaCodeInfos, calls the item listener and reloads the
 * adapter so the selected entry comes first. The focus listener gets true after each show() call
 * that gets past the size check and false when the popup is dismissed.
 */
package com.xd.sdk.account.v2.widget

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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.xd.sdk.account.R
import com.xd.sdk.account.v2.bean.AreaCodeInfo
import com.xd.sdk.common.base.gone
import com.xd.sdk.common.base.invisible
import com.xd.sdk.common.base.visible
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.UIUtils.dp2px
import com.xd.sdk.core.utils.UIUtils.getScreenWidth
import kotlin.math.min

/**
 * 国码选择窗口
 */
class PhoneAreaSelectorWindow(
    private val context: Context,
    private val anchorView: View,
    private val originAreaCodeInfos: ArrayList<AreaCodeInfo>
) {

    private var onItemSelectedListener : ((AreaCodeInfo) -> Unit)? = null

    private var onFocusChangeListener: ((Boolean) -> Unit)? = null

    /**
     * Height cap in pixels, applied only after layout in setupPopupWindowStyle.
     */
    private val maxHeight by lazy { dp2px(204F) }

    private val mPopupWindow: PopupWindow = PopupWindow()
    private var recyclerView : RecyclerView? = null

    private var mAdapter : AreaCodeAdapter? = null

    private var etSearch : EditText? = null


    init {
        initView()
    }

    private fun initView() {
        val areaCodeView = View.inflate(context, R.layout.xd_acc_window_phone_area_selector, null)
        val selectTipsTextView = areaCodeView.findViewById<TextView>(R.id.tv_select_tips)
        selectTipsTextView?.text = Res.getStringValue(context, "xdg_select_country_region_tips")
        etSearch = areaCodeView.findViewById<EditText?>(R.id.et_area_code_search_input)
        mPopupWindow.apply {
            contentView = areaCodeView
            // Width is 256dp, narrowed on small screens to leave 72dp of margin; on a 300dp-wide
            // screen that gives 228dp.
            width = min(dp2px(256F), getScreenWidth(context) - dp2px(72F))
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isTouchable = true
            isFocusable = true
            isOutsideTouchable = true
            // Clearing the search text on dismiss resets the filter, so the next opening shows the
            // full list again.
            setOnDismissListener {
                onFocusChangeListener?.invoke(false)
                val searchInputText = etSearch?.text
                if (searchInputText?.isNotEmpty() == true) {
                    etSearch?.setText("")
                    mAdapter?.updateAllData(originAreaCodeInfos)
                }
            }
        }
        recyclerView = areaCodeView.findViewById(R.id.rv_area_code_list)
        recyclerView?.let {rv ->
            mAdapter = AreaCodeAdapter(context, originAreaCodeInfos) {selectedAreInfo ->
                dismiss()
                if (selectedAreInfo.isSelected) {
                    return@AreaCodeAdapter
                }
                // 设置原数据的选定属性
                run {
                    // 取消原选定
                    var orIndex = -1
                    // Finds the first entry flagged as selected, so that its flag can be cleared
                    // before the new one is set.
                    for ((index, areaCodeInfo) in originAreaCodeInfos.withIndex()) {
                        if (areaCodeInfo.isSelected) {
                            orIndex = index
                            break
                        }
                    }
                    if (orIndex >= 0) {
                        // Writes a copy with the flag cleared back to the same index instead of
                        // changing the flag on the stored object.
                        originAreaCodeInfos[orIndex] = originAreaCodeInfos[orIndex].copy().apply {
                            isSelected = false
                        }
                    }
                    // 选定当前项
                    originAreaCodeInfos.find { it.region == selectedAreInfo.region }?.isSelected = true
                }
                onItemSelectedListener?.invoke(selectedAreInfo)
                // Reloading from the full list also moves the new selection to the top.
                mAdapter?.updateAllData(originAreaCodeInfos)
            }
            rv.adapter = mAdapter
        }
        etSearch?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchText = s.toString()
                // An empty query restores the whole list without filtering.
                if (searchText.isEmpty()) {
                    // 清空搜索时恢复完整列表
                    mAdapter?.updateAllData(originAreaCodeInfos)
                    return
                }
                // 列表过滤
                val newDataList = originAreaCodeInfos.filter {
                    // Case-insensitive substring match on either the name or the code; a null
                    // field never matches, so typing "86" keeps every entry whose code text
                    // contains 86.
                    it.regionName?.contains(searchText, ignoreCase = true) == true ||
                    it.areaCodeName?.contains(searchText, ignoreCase = true) == true
                }
                mAdapter?.updateAllData(newDataList)
            }

            override fun afterTextChanged(s: Editable?) = Unit

        })
        // The search box only appears for lists of ten or more entries.
        if (originAreaCodeInfos.size >= 10) {
            etSearch?.visible()
        } else {
            etSearch?.gone()
        }
    }

    private fun setupPopupWindowStyle() {
        // Hides the system bars while the popup is showing; the controller can be null, in which
        // case this step is skipped.
        val insetsCompat = ViewCompat.getWindowInsetsController(mPopupWindow.contentView)
        if (insetsCompat != null) {
            insetsCompat.hide(WindowInsetsCompat.Type.systemBars())
            insetsCompat.isAppearanceLightStatusBars = true
            insetsCompat.systemBarsBehavior = 2
        }
        // Posted so that it runs after layout, when the measured height is known; content
        // measuring 300dp is cut to 204dp and the list scrolls inside that height.
        mPopupWindow.contentView?.post {
            val contentViewHeight = mPopupWindow.contentView?.height ?: 0
            if (contentViewHeight >= maxHeight) {
                mPopupWindow.contentView?.layoutParams?.height = maxHeight
            }
        }
    }

    /**
     * 关闭窗口
     */
    fun dismiss() {
        // Guarded so that calling this while the popup is closed does not dismiss it again or fire
        // the dismiss listener.
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * 窗口显示隐藏监听
     */
    fun setOnFocusChangeListener(listener: (Boolean) -> Unit) {
        onFocusChangeListener = listener
    }

    fun setOnItemSelectedListener(listener: (AreaCodeInfo) -> Unit) {
        onItemSelectedListener = listener
    }

    /**
     * 显示窗口
     */
    fun show() {
        // With fewer than two entries there is nothing to choose, so the popup does not open and
        // the focus listener is not called.
        if (originAreaCodeInfos.size < 2) {
            return
        }
        // Calling show() while the popup is already open still scrolls to the top, reapplies the
        // style and reports focus again.
        if (!mPopupWindow.isShowing) {
            mPopupWindow.showAsDropDown(anchorView, 0, 0)
        }
        // Scrolls to the top, where updateAllData places the selected entry.
        recyclerView?.smoothScrollToPosition(0)
        setupPopupWindowStyle()
        onFocusChangeListener?.invoke(true)
    }


    /**
     * Inner class, so it can use the popup's state; it keeps its own list and hands each tapped
     * item to onItemSelectedFunc.
     */
    inner class AreaCodeAdapter(
        private val context: Context,
        originData: List<AreaCodeInfo> = mutableListOf(),
        private val onItemSelectedFunc: (AreaCodeInfo) -> Unit
    ) : RecyclerView.Adapter<AreaCodeAdapter.ViewHolder>() {

        /**
         * The adapter's own list; updateAllData replaces its contents and leaves the caller's list
         * in place.
         */
        private val mData: MutableList<AreaCodeInfo> = originData.toMutableList()


        override fun getItemCount() = mData.size


        @SuppressLint("NotifyDataSetChanged")
        fun updateAllData(data: List<AreaCodeInfo>) {
            val newData = data.toMutableList()
            val selectedDataIndex = newData.indexOfFirst { it.isSelected }
            // Index 0 already puts the entry first and -1 means nothing is selected, so in both
            // cases the order stays as given; a selection at index 5 is moved to index 0 as a
            // copy, and entries 0 to 4 shift down by one.
            if (selectedDataIndex > 0) {
                // 将选定项默认放到首位
                newData.add(0, newData.removeAt(selectedDataIndex).copy())
            }
            mData.clear()
            mData.addAll(newData)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemData = mData[position]
            holder.bind(itemData)
            // The listener is set on every bind, so it always passes the item currently shown in
            // that row.
            holder.itemView.setOnClickListener {
                onItemSelectedFunc.invoke(itemData)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_area_code_info, parent, false)
            return ViewHolder(itemView)
        }



        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val tvRegionName: TextView = itemView.findViewById(R.id.tv_region_name)
            private val tvAreaCode: TextView = itemView.findViewById(R.id.tv_area_code)
            private val ivCurrentSelected: ImageView = itemView.findViewById(R.id.iv_current_selected)

            fun bind(areaCodeInfo: AreaCodeInfo) {
                tvRegionName.text = areaCodeInfo.regionName
                tvAreaCode.text = areaCodeInfo.areaCodeName
                // Sets the selected state on both texts so their selector styling changes; an
                // unselected row hides the icon as invisible, so it still keeps its space.
                if (areaCodeInfo.isSelected) {
                    ivCurrentSelected.visible()
                    tvRegionName.isSelected = true
                    tvAreaCode.isSelected = true
                } else {
                    ivCurrentSelected.invisible()
                    tvRegionName.isSelected = false
                    tvAreaCode.isSelected = false
                }

            }

        }

    }






}
