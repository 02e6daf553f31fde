/*
 * Lists the blood sugar records stored in the local database for the cached device and user,
 * newest first. initView creates the adapter and initData fills it from a coroutine. The adapter
 * is a lateinit field, so initView must have run before the coroutine touches it, or the access
 * throws. The empty-state view is switched according to what the adapter holds once the query
 * returns.
 */
package com.calrofen.app.ui.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BloodSugarDbInfoAdapter
import com.calrofen.app.R
import com.calrofen.app.room.DaoProvider
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BloodSugarDataDbActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BloodSugarDbInfoAdapter

    override fun getContentView(): Int {
        return R.layout.activity_blood_sugar_data_db
    }

    override fun initData() {
        super.initData()
        lifecycleScope.launch {
            // 从本地数据库获取数据
            val list = withContext(Dispatchers.IO) {
                DaoProvider.getBloodSugarDao(mContext)
                    .getDataFromPeriodIdAllDesc(
                        CommonCacheManager.getDeviceInfo().id,
                        CommonCacheManager.getUserInfoValue().id
                    )
            }
            // A null result leaves the adapter's earlier contents in place, so the emptiness check
            // below counts whatever it already held.
            list?.apply {
                adapter.setDataList(this)
            }
            // The empty-state view is chosen from the adapter's count, not from the query result.
            if (adapter.getItemCount() > 0) {
                hideDataNull()
            } else {
                showDataNull()
            }
        }
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.blood_sugar_list_title)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = BloodSugarDbInfoAdapter(mContext)
        recyclerView.adapter = adapter
    }
}
