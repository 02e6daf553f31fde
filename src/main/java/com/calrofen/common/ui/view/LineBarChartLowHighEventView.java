/*
 * Shows a bidirectional bar chart of high and low values per entry, plus two labels with their
 * whole-number totals, all inflated from one layout. The constructor inflates the layout and finds
 * the three child views, and updateDataUI then fills the chart and both labels in one pass over
 * the entity's list.
 */
package com.calrofen.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrofen.common.R;
import com.calrofen.common.entity.BloodSugarLowHighEventEntity;
import com.calrofen.common.entity.BloodSugarMultiDayEventEntity;
import com.calrofen.common.view.BarChartBidirectionalView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineBarChartLowHighEventView extends LinearLayout {
    /**
     * Set once in the constructor from the inflated layout; updateDataUI writes to these views
     * without null checks.
     */
    @NotNull
    private BarChartBidirectionalView barchart;
    @NotNull
    private TextView tvHighValue;
    @NotNull
    private TextView tvLowValue;


    @SuppressLint("SetTextI18n")
    public final void updateDataUI(@Nullable BloodSugarMultiDayEventEntity bloodSugarMultiDayEntity) {
        ArrayList<Float> highBarChart = new ArrayList<>();
        ArrayList<Float> lowBarChart = new ArrayList<>();
        if (bloodSugarMultiDayEntity != null) {
            int lowCount = 0;
            int highCount = 0;
            List<BloodSugarLowHighEventEntity> dataYValue = bloodSugarMultiDayEntity.getDataYValue();
            if (dataYValue != null) {
                Iterator<BloodSugarLowHighEventEntity> iterator = dataYValue.iterator();
                while (iterator.hasNext()) {
                    BloodSugarLowHighEventEntity data = iterator.next();
                    highBarChart.add(data.getHigh());
                    lowBarChart.add(data.getLow());
                    // Each value is cut to an int before it is summed, so fractions are lost per
                    // entry: lows 1.7 and 2.6 give 1 + 2 = 3, not 4. The chart lists keep the
                    // unrounded values.
                    lowCount += (int) data.getLow();
                    highCount += (int) data.getHigh();
                }

                TextView tvLowValue = this.tvLowValue;
                String text = this.getContext().getString(R.string.blood_sugar_states_low) + " " + lowCount;
                tvLowValue.setText(text);


                TextView tvHigh = this.tvHighValue;
                StringBuilder stringBuilder = new StringBuilder();
                String text1 = stringBuilder.append(this.getContext().getString(R.string.blood_sugar_states_high)).append(" ").append(highCount).toString();
                tvHigh.setText(text1);
                barchart.setData(highBarChart, lowBarChart);
            }
        }
    }

    public LineBarChartLowHighEventView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views to this LinearLayout, which
        // has to happen before the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_bar_chart_low_high_event, this);
        this.barchart = (BarChartBidirectionalView)(this.findViewById(R.id.barchartFluctuation));
        this.tvHighValue = (TextView)(this.findViewById(R.id.tvHighValue));
        this.tvLowValue = (TextView)(this.findViewById(R.id.tvLowValue));
    }
}
