/*
 * onCreate sets the layout, stretches the window across the screen and pins it to the bottom, then
 * wires six rows to routes and the close icon to dismiss. Each row click navigates with ARouter
 * first and dismisses after, so the sheet is gone once the add screen opens.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.launcher.ARouter
import com.calrofen.app.R
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.util.RouterPath

/**
 * Bottom sheet listing the kinds of life record; a tap opens that record's add screen through its
 * route and closes the sheet.
 */
class AddLifeDialog(context: Context?) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_life_list)
        // Assigning the attributes back is what makes the window apply the new width and gravity.
        window?.let {
            val params = it.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
        route(R.id.lineFood, RouterPath.receive.addFood)
        route(R.id.lineMedicine, RouterPath.receive.addMedicine)
        route(R.id.lineInsulin, RouterPath.receive.addInsulin)
        route(R.id.lineSport, RouterPath.receive.addSport)
        route(R.id.lineFinger, RouterPath.receive.addFingertip)
        route(R.id.lineSleep, RouterPath.receive.addSleep)
        findViewById<View>(R.id.imgClose).setOnClickListener { dismiss() }
    }

    /**
     * An id missing from the layout leaves findViewById returning null, and the click setup then
     * fails while the sheet is being created.
     */
    private fun route(id: Int, path: String) {
        findViewById<View>(id).setOnClickListener {
            ARouter.getInstance().build(path).navigation(mContext)
            dismiss()
        }
    }
}
