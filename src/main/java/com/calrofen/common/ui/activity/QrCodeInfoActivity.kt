/*
 * Displays the "value" intent extra as a QR code image under a blank title, and a missing extra
 * encodes an empty string. The bitmap is generated once the image view has been laid out. If
 * generation returns null, the image is left empty.
 */
package com.calrofen.common.ui.activity

import android.widget.ImageView
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.king.zxing.util.CodeUtils

class QrCodeInfoActivity : BaseActivity() {

    private lateinit var imgQRCode: ImageView

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return R.layout.activity_qr_code_info
    }

    override fun initView() {
        super.initView()
        setTitleName("")
        imgQRCode = findViewById(R.id.imgQRCode)
    }

    override fun initData() {
        super.initData()

        // Wait for layout so the image width is known
        imgQRCode.post {
            val value = intent.getStringExtra("value") ?: ""
            // The view's laid-out width is passed as the code size, with no third argument.
            val qrCodeBitmap = CodeUtils.createQRCode(value, imgQRCode.width, null)
            if (null != qrCodeBitmap) {
                imgQRCode.setImageBitmap(qrCodeBitmap)
            }
        }

    }
}
