/*
 * Base screen for picking a country from a searchable list. Subclasses override getCountryList to
 * fill dataNormal and the adapter; here that method does nothing. The search icon and the cancel
 * button both switch between the title bar and the search bar. Each text change filters dataNormal
 * by language_name and shows the empty state when nothing matches. Tapping a row saves that entry
 * through CommonCacheManager and closes the screen.
 */
package com.calrofen.common.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.adapter.ItemCountryInfoAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil

open class SelectCountryCommonActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView

    /**
     * Public so that subclasses can fill it from getCountryList.
     */
    lateinit var adapter: ItemCountryInfoAdapter

    private lateinit var lineSearch: View
    private lateinit var tvCancel: View
    private lateinit var ediMessage: EditText

    private var isSearching = false

    /**
     * The unfiltered source list; filtering reads only from here, so search finds nothing unless a
     * subclass fills it.
     */
    var dataNormal: MutableList<CountryInfoEntity> = mutableListOf()

    override fun getContentView(): Int {
        return R.layout.activity_select_country
    }

    override fun initData() {
        super.initData()
        getCountryList()
    }

    /**
     * Hook called from initData; a subclass that does not override it leaves the list empty.
     */
    open fun getCountryList() {

    }

    private fun updateSearchUI() {
        // A single toggle is shared by the icon and cancel. Leaving search mode hides the keyboard
        // but keeps the typed query and the filtered list.
        this.isSearching = !this.isSearching
        if (!isSearching) {
            showTitleLayout()
            lineSearch.visibility = View.GONE
            CommonUtil.hideKeyboard(this)
        } else {
            hideTitleLayout()
            lineSearch.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        super.initListener()

        // The position refers to the list on screen, which may be filtered, so the chosen entry
        // comes from the search results.
        adapter.setOnItemClickListener { position, _ ->
            confirmSelect(position)
        }

        setImgRightListener {
            updateSearchUI()
        }

        // 取消按钮点击事件
        tvCancel.setOnClickListener {
            updateSearchUI()
        }

        // 添加文本输入监听器
        ediMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming makes a query of only spaces count as empty, which brings back the full
                // list.
                val query = s.toString().trim()
                filterCountryList(query)
            }
        })
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.select_country_title)

        setImgRightResource(R.mipmap.icon_search_gray)

        recyclerView = findViewById(R.id.recyclerView)
        lineSearch = findViewById(R.id.lineSearch)
        tvCancel = findViewById(R.id.tvCancel)
        ediMessage = findViewById(R.id.ediMessage)

        recyclerView.layoutManager = LinearLayoutManager(mContext)

        adapter = ItemCountryInfoAdapter(mContext)

        recyclerView.adapter = adapter
    }

    /**
     * 确认选择
     */
    private fun confirmSelect(position: Int) {
        val countryInfoEntity = adapter.getItemData(position)
        CommonCacheManager.updateAppCountryInfo(countryInfoEntity)
        finish()
    }

    fun filterCountryList(query: String) {

        if (query.isEmpty()) {
            // 如果搜索词为空，显示所有语言
            adapter.setDataList(dataNormal)
        } else {
            // 过滤语言列表
            val filteredLanguages = dataNormal.filter { countryInfoEntity ->
                countryInfoEntity.language_name.contains(query, ignoreCase = true)
            }

            adapter.setDataList(filteredLanguages)
        }

        // Runs after either branch, so an empty dataNormal shows the empty state even with no
        // query.
        if (adapter.getItemCount() == 0) {
            showDataNull()
        } else {
            hideDataNull()
        }
    }
}
