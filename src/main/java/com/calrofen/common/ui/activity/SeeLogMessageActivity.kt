/*
 * Shows a log file as a scrolling text list and reads it page by page as the user nears the
 * bottom. initData gets BluetoothLogUtil.logAllFileTemp on an IO thread, then on the main thread
 * builds a LargeFileReader and asks it for the first page. A scroll listener asks for more pages
 * after that. The shared flags isLoading and isComplete make sure only one read is pending at a
 * time and that no read starts after the end. onDestroy cancels the file lookup and releases the
 * reader.
 */
package com.calrofen.common.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.adapter.ItemTextMessageAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.LargeFileReader
import com.calrofen.common.util.ShareFileUtils
import com.calrofen.common.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.io.File
import io.reactivex.Observable

class SeeLogMessageActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ItemTextMessageAdapter

    // ==================== 大文件处理 ====================
    private var fileReader: LargeFileReader? = null
    /**
     * Kept so onDestroy can cancel the lookup if the screen closes before the file arrives.
     */
    private var fileDisposable: Disposable? = null
    /**
     * True while a page request is pending; each of the three listener callbacks clears it, so a
     * read that never calls back would stop all further loading.
     */
    private var isLoading = false
    /**
     * Set only by onReadComplete and never reset, so once the end is reached no more pages are
     * requested.
     */
    private var isComplete = false

    override fun getContentView(): Int {
        return R.layout.activity_see_log_message
    }

    override fun initData() {
        super.initData()
        // The file property is read on the IO thread, and the result is handed to the main thread
        // because initLargeFileReader touches the RecyclerView.
        fileDisposable = Observable.create<File> { emitter ->
            emitter.onNext(BluetoothLogUtil.logAllFileTemp)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fileTemp ->
                initLargeFileReader(fileTemp)
            }
    }

    override fun initListener() {
        super.initListener()
        setTitleRightName(R.string.common_share)
        setTitleRightColor(R.color.homeColor)

        // Shares the whole file by its path, no matter how many pages are loaded on screen.
        setTitleRightSl {
            ShareFileUtils.shareFile(
                mContext,
                BluetoothLogUtil.logAllFileTemp.path
            )
        }
    }


    override fun initView() {
        super.initView()
        setTitleName(R.string.bluetooth_log_detail_title)

        recyclerView = findViewById(R.id.recyclerView)

        adapter = ItemTextMessageAdapter(mContext)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }

    private fun initLargeFileReader(file: File) {
        fileReader = LargeFileReader(file)

        // The listener is added only after fileReader exists, so scroll-triggered loads always
        // have a reader.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount

                // Loads when the visible range reaches within 10 items of the end: first visible
                // 30, 15 children and 50 items gives 45 >= 40, so it loads; with first visible 20
                // it gives 35 < 40, so it waits.
                if (!isLoading && !isComplete &&
                    (firstVisibleItem + visibleItemCount) >= (totalItemCount - 10)) {
                    // 预加载接近边界的数据
                    loadMoreLarge()
                }
            }
        })

        // 初始加载
        loadMoreLarge()
    }

    private fun loadMoreLarge() {
        // onScrolled fires many times while the user drags, so this guard keeps parallel or
        // past-the-end reads from starting.
        if (isLoading || isComplete) return

        isLoading = true

        fileReader?.readNextPage(object : LargeFileReader.OnReadListener {
            override fun onReadLines(lines: List<String>) {

                AppLogUtil.logMessage("数据加载一次")

                // Each page is added after the rows already shown, so earlier pages stay in the
                // list.
                adapter.addBottomData(lines)
                isLoading = false
            }

            override fun onReadComplete() {
                isLoading = false
                isComplete = true
            }

            // isComplete stays false here, so the next scroll near the end tries again.
            override fun onError(exception: Exception) {
                isLoading = false
                ToastUtil.showToast("读取错误")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        fileDisposable?.dispose()
        fileReader?.release()
    }
}
