package app.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.common.adapter.FragmentPagerAdapter
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.ui.view.LineSelectTableView
import com.calrofen.common.util.CommonCacheManager

/**
 * Home tab 2: the data statistics. Pages single day, many days and report history, picked with
 * the tab row; the page shown is kept as the data fragment index and announced to the pages.
 */
class DataFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var lineSelectTable: LineSelectTableView

    override fun getLayoutRes(): Int = R.layout.fragment_data_statistics

    override fun initView(view: View) {
        super.initView(view)
        viewPager = view.findViewById(R.id.viewPager)
        lineSelectTable = view.findViewById(R.id.lineSelectTable)
        val fragments = mutableListOf<Fragment>(
            DataSingleDayFragment(), DataManyDaysFragment(), DataBloodSugarHistoryFragment()
        )
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentPagerAdapter(requireActivity(), fragments)
    }

    override fun initListener(view: View) {
        super.initListener(view)
        lineSelectTable.setOnItemClickListener { index ->
            viewPager.setCurrentItem(index, false)
            CommonCacheManager.setDataFragmentIndex(index)
            AppCommonUtil.sendUpdateFragmentIndexBroadcast()
        }
    }
}
