/*
 * Inflates view_week_show into this LinearLayout when it is constructed, attaching the inflated
 * views as its children; it adds no behavior beyond that layout.
 */
package com.calrofen.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calrofen.common.R;

import org.jetbrains.annotations.Nullable;

public final class ShowWeekView extends LinearLayout {
    public ShowWeekView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_week_show, this);
    }
}
