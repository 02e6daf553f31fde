/*
 * Shows a message, with an optional title, above Cancel and Confirm. Title, title colour, message
 * and listener must be set before the first show, because onCreate reads them into the views once.
 */
package com.calrofen.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrofen.common.Listener.OnSelectListener;
import com.calrofen.common.R;
import com.calrofen.common.base.BaseDialog;

/**
 * A message with Cancel and Confirm. Either button calls the listener, then dismisses.
 */
public class CommDialog extends BaseDialog {

    private String title;
    private int titleColor;
    private String message;
    private OnSelectListener onSelectListener;

    public CommDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comm);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMessage = findViewById(R.id.tvMessage);
        // A null title leaves tvTitle with whatever visibility its layout gives it.
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        // titleColor is a colour resource id, and 0 means none. A raw ARGB value would be looked
        // up as a resource and fail with Resources.NotFoundException.
        if (titleColor != 0) {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        }
        // A null message leaves the text empty.
        tvMessage.setText(message);
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onCancel();
            }
            // The listener runs first, while the dialog is still showing. With no listener set,
            // the button only dismisses.
            dismiss();
        });
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onConfirm();
            }
            dismiss();
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int colorRes) {
        this.titleColor = colorRes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
