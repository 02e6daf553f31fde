/*
 * Shows a spinning icon that starts rotating when the dialog is created.
 */
package com.calrofen.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.calrofen.common.R;
import com.calrofen.common.base.BaseDialog;

/**
 * A spinning loading icon over a dimmed screen, shown while a request runs.
 */
public class LoadingGrayDialog extends BaseDialog {

    public LoadingGrayDialog(Context context) {
        super(context, R.style.loading_gray);
        // Neither the back key nor a touch outside closes the dialog, so whoever shows it must
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_gray);
        findViewById(R.id.imgIcon).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_rotate));
    }
}
