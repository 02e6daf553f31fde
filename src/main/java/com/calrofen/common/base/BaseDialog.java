/*
 * Dialog base with a default theme that keeps its context and window. show displays only when the
 * dialog is not already showing and the context is a non-finishing Activity; show and dismiss both
 * print and swallow exceptions. setDialogSize rewrites the window's width and, if positive, its
 * height.
 */
package com.calrofen.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.calrofen.common.R;

public class BaseDialog extends Dialog {

    protected Context mContext;
    private Window mWindow = null;

    public BaseDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mWindow = getWindow();
    }

    /**
     * A null or non-Activity context yields false, so such a dialog never shows.
     */
    private boolean isActivityValid() {
        if (mContext != null && mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            return !mActivity.isFinishing();
        }
        return false;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDialogSize(int width, int height) {
        if (mWindow == null) {
            return;
        }
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = width;
        // Zero or less keeps the current height, e.g. setDialogSize(600, 0) changes only the
        // width.
        if (height > 0) {
            params.height = height;
        }
        mWindow.setAttributes(params);
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        if (isActivityValid()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
