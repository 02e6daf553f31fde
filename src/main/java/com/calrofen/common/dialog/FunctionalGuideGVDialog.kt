package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog

/**
 * Explains the glucose variability figures (SD, CV, MAGE, MODD); the close button dismisses it.
 */
class FunctionalGuideGVDialog(context: Context) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_functional_guide_gv)
        findViewById<View>(R.id.tvConfirm).setOnClickListener { dismiss() }
    }
}
