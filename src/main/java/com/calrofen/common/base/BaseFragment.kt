/*
 * Serves as a base for fragments: it inflates the layout from getLayoutRes, then runs initView,
 * initData and initListener in that order once the view exists. It also offers a loading dialog
 * and an empty-data hint view. From onCreate until onDestroy it keeps a broadcast receiver
 * registered for two shared actions plus any a subclass adds, and routes each broadcast to
 * overridable hooks.
 */
package com.calrofen.common.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.calrofen.common.R
import com.calrofen.common.dialog.LoadingGrayDialog
import com.calrofen.common.ui.view.DataHintView
import com.calrofen.common.util.CommonConstant.actiton
import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment() {

    /**
     * Holds the dialog shown by startLoading; onDestroy clears it so no dialog outlives the
     * fragment.
     */
    private var dialogLoading: LoadingGrayDialog? = null
    private var dataHintView: DataHintView? = null
    var requestJob: Job? = null
    var mIntentFilter = IntentFilter()

    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerReceiver()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
        initListener(view)
    }

    override fun onDestroy() {
        dialogLoading?.dismiss()
        dialogLoading = null
        super.onDestroy()
        unregisterReceiver()
    }

    open fun initView(view: View) {
        // Subclasses that override initView must call super for showDataNull and hideDataNull to
        // work; without a view with this id, both do nothing.
        dataHintView = view.findViewById(R.id.dataHintView)
    }

    open fun initListener(view: View) {
    }

    open fun initData() {
    }


    fun startLoading() {
        // Dismisses any earlier dialog first so repeated calls never stack dialogs.
        dialogLoading?.dismiss()
        dialogLoading = null
        dialogLoading = LoadingGrayDialog(activity)
        dialogLoading?.show()
    }

    fun stopLoading() {
        // Keeps the reference, so a later startLoading or onDestroy can dismiss it again.
        dialogLoading?.dismiss()
    }

    open fun addAction() {

    }

    fun showDataNull(
        iconRes: Int = R.mipmap.icon_data_null_event,
        messageBlack: String? = getString(R.string.common_data_null),
        messageGray: String? = null
    ) {
        dataHintView?.setIconResource(iconRes)
        dataHintView?.visibility = View.VISIBLE
        dataHintView?.setMessageBlack(messageBlack)
        dataHintView?.setMessageGray(messageGray)
    }

    fun hideDataNull() {
        dataHintView?.visibility = View.GONE
    }

    private fun registerReceiver() {
        mIntentFilter.apply {
            addAction(actiton.updateBloodSugarData)
            addAction(actiton.updateFragmentIndex)
        }
        // Subclass hook that runs after the two shared actions are added and before registration,
        // so actions added to mIntentFilter here are received.
        addAction()

        // From API 33 a runtime receiver must declare whether it is exported; this one is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(
                broadcastReceiver,
                mIntentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context?.registerReceiver(broadcastReceiver, mIntentFilter)
        }
    }

    /**
     * This is initialized at construction, so it exists before onCreate registers it.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let { itIntent ->
                val action = itIntent.action ?: ""
                when (action) {
                    actiton.updateBloodSugarData -> updateBloodSugarData()
                    actiton.updateFragmentIndex -> updateFragmentIndex()
                }
                // Runs for every received intent, after the specific hook if there is one, with an
                // empty action when the intent has none.
                onBroadcastReceiver(itIntent.action ?: "", itIntent)
            }
        }
    }

    open fun onBroadcastReceiver(action: String, intent: Intent) {
    }

    open fun updateBloodSugarData() {
    }

    open fun updateFragmentIndex() {
    }

    private fun unregisterReceiver() {
        // Swallows the exception thrown when the receiver was never registered, for example when
        // context was null in onCreate.
        kotlin.runCatching {
            context?.unregisterReceiver(broadcastReceiver)
        }
    }
}
