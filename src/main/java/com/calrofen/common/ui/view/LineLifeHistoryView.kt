/*
 * A list of life records. updateLifeData tags the items from five optional lists with a type code,
 * merges them, sorts them newest first and hands the result to ItemLifeHistoryAdapter. A hint view
 * is visible whenever the adapter reports no items. The hint is checked once at construction and
 * again after each update.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.adapter.ItemLifeHistoryAdapter
import com.calrofen.common.entity.LifeItemEntity

class LineLifeHistoryView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr)  {

    private val adapter: ItemLifeHistoryAdapter
    private val recyclerView: RecyclerView
    private val lineHint: View
    init {

        LayoutInflater.from(context).inflate(R.layout.layout_home_life,this,true)
        recyclerView = findViewById(R.id.recyclerView)
        lineHint = findViewById(R.id.lineHint)

        val layoutManager =  LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        adapter = ItemLifeHistoryAdapter(context)
        recyclerView.adapter = adapter

        // The adapter has just been created, so this check sets the starting hint state before any
        // data arrives.
        updateHintUI()
    }

    /**
     * This reads the adapter's current count, so it must run after setDataList for the hint to
     * match the new data.
     */
    private fun updateHintUI(){
        if(adapter.getItemCount() == 0){
            lineHint.visibility = VISIBLE
        }else{
            lineHint.visibility = GONE
        }
    }

    /**
     * 更新生命数据
     * 饮食，用药，胰岛素，运动，血糖
     */
    fun updateLifeData(
        foods: List<LifeItemEntity>?, medicines: List<LifeItemEntity>?,
        insulins: List<LifeItemEntity>?, sports: List<LifeItemEntity>?,
        bloodSugar: List<LifeItemEntity>?
    ){
        // The list is built only from this call's arguments, and nothing from an earlier call is
        // merged in.
        val combinedList = mutableListOf<LifeItemEntity>()
        // A null list is skipped just like an empty one, so callers can pass null for any
        // category.
        foods?.let {
            for(item in foods){
                // lifeType is written onto the caller's own objects, so those instances keep the
                // code afterwards: 1 food, 2 medicine, 3 insulin, 4 sport, 5 blood sugar, in
                // parameter order.
                item.lifeType = 1
                combinedList.add(item)
            }
        }

        medicines?.let {
            for(item in medicines){
                item.lifeType = 2
                combinedList.add(item)
            }
        }

        insulins?.let {
            for(item in insulins){
                item.lifeType = 3
                combinedList.add(item)
            }
        }

        sports?.let {
            for(item in sports){
                item.lifeType = 4
                combinedList.add(item)
            }
        }

        bloodSugar?.let {
            for(item in bloodSugar){
                item.lifeType = 5
                combinedList.add(item)
            }
        }
        // 按时间倒序
        combinedList.sortWith { life1, life2 -> life2.time.compareTo(life1.time) }

        // The hint update comes after this call so that it sees the new count.
        adapter.setDataList(combinedList)
        updateHintUI()
    }

}
