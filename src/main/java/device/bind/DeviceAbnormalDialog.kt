/*
 * Shows a centered notice that cannot be cancelled, whose title, message and button text come from
 * public properties, and runs confirmCallback when the button is tapped. The properties are read
 * only in onCreate, so they must be set before the dialog is first shown.
 */
package device.bind

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog

class DeviceAbnormalDialog(context: Context?) : BaseDialog(context) {

    private lateinit var tvMessage: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    var confirmCallback: (() -> Unit)? = null
    var title: String = ""
    var message: String = ""
    var confirm: String = ""

    init {
        window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.windowAnimations = R.style.dialogSlowPopCollapse
            layoutParams.gravity = Gravity.CENTER
            it.attributes = layoutParams
            it.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.calrofen.app.R.layout.dialog_device_abnormal)
        // Back presses and outside taps are both disabled, so the confirm button is the only way
        // the dialog closes itself.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        tvMessage = findViewById(com.calrofen.app.R.id.tvMessage)
        tvTitle = findViewById(com.calrofen.app.R.id.tvTitle)
        tvConfirm = findViewById(com.calrofen.app.R.id.tvConfirm)

        tvTitle.text = title

        // An empty confirm or message leaves the layout's own text in place; the title is assigned
        // even when empty.
        if (confirm.isNotEmpty()) {
            tvConfirm.text = confirm
        }

        if (message.isNotEmpty()) {
            tvMessage.text = message
        }

        tvConfirm.setOnClickListener {
            // The callback runs before dismiss, and only if one was set.
            confirmCallback?.invoke()
            dismiss()
        }
    }
}
