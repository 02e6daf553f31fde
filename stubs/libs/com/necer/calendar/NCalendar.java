// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.necer.enumeration.CheckModel;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.enumeration.MultipleCountModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnClickDisableDateListener;
import com.necer.painter.CalendarPainter;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A month calendar: one page per month, weeks starting on Sunday, 6 rows of 7 day cells
 * (the sixth row is hidden when it holds only next-month days). Each cell is a clickable view
 * whose content description is its date as yyyy-MM-dd, so a test can find and click it.
 */
public class NCalendar extends LinearLayout {
    /**
     * Only a month grid is shown, with no week view and no folding between month and week, which
     * the library's NCalendar offers. Weeks here always start on Sunday, while the library can be
     * set to start them on Monday.
     */
    private static final int ROWS = 6;

    private final DayView[] cells = new DayView[ROWS * 7];
    private final LinearLayout[] rows = new LinearLayout[ROWS];
    private final List<LocalDate> checked = new ArrayList<>();
    private CheckModel checkModel = CheckModel.SINGLE_DEFAULT_UNCHECKED;
    private int multipleCount = Integer.MAX_VALUE;
    private MultipleCountModel multipleCountModel = MultipleCountModel.FULL_CLEAR;
    private LocalDate startDate = LocalDate.of(1901, 2, 1);
    private LocalDate endDate = LocalDate.of(2099, 12, 31);
    private YearMonth page = YearMonth.now();
    private CalendarPainter painter;
    private OnCalendarChangedListener changedListener;
    private OnCalendarMultipleChangedListener multipleChangedListener;
    private OnClickDisableDateListener disableDateListener;

    public NCalendar(Context context) {
        this(context, null);
    }

    public NCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only LinearLayout receives the AttributeSet, and none of NCalendar's own XML attributes are
     * read. Settings that the library takes from XML, such as calendar heights or painter colors,
     * therefore have no effect here.
     */
    public NCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int cellHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                DayView cell = new DayView(context);
                row.addView(cell, new LayoutParams(0, cellHeight, 1f));
                cells[r * 7 + c] = cell;
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rows[r] = row;
        }
        painter = new DefaultPainter(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        showPage(clampMonth(YearMonth.from(LocalDate.now())));
    }

    public void setCheckMode(CheckModel model) {
        checkModel = model;
        checked.clear();
        refresh();
    }

    /** In MULTIPLE mode: at most count dates are checked; model says what a further tap does. */
    public void setMultipleCount(int count, MultipleCountModel model) {
        multipleCount = Math.max(1, count);
        multipleCountModel = model;
        while (checked.size() > multipleCount) {
            checked.remove(0);
        }
        refresh();
    }

    /** Selectable dates, both ends included, as yyyy-MM-dd. Opens on today's month (kept inside). */
    public void setDateInterval(String startFormatDate, String endFormatDate) {
        setDateInterval(startFormatDate, endFormatDate, LocalDate.now().toString());
    }

    /** As above, opening on the month of the third date (not checked). */
    public void setDateInterval(String startFormatDate, String endFormatDate, String initializeFormatDate) {
        LocalDate start = parse(startFormatDate);
        LocalDate end = parse(endFormatDate);
        if (start.isAfter(end)) {
            throw new IllegalArgumentException("start date is after end date: "
                    + startFormatDate + " > " + endFormatDate);
        }
        startDate = start;
        endDate = end;
        checked.removeIf(d -> !isAvailable(d));
        showPage(clampMonth(YearMonth.from(parse(initializeFormatDate))));
        notifyListeners(DateChangeBehavior.INITIALIZE);
    }

    /** Called at once with the current page, then on every page turn and check change. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        changedListener = listener;
        if (listener != null) {
            listener.onCalendarChange(page.getYear(), page.getMonthValue(), checkedOnPage(),
                    DateChangeBehavior.INITIALIZE);
        }
    }

    /** Called at once with the current page, then on every page turn and check change. */
    public void setOnCalendarMultipleChangedListener(OnCalendarMultipleChangedListener listener) {
        multipleChangedListener = listener;
        if (listener != null) {
            listener.onCalendarChange(page.getYear(), page.getMonthValue(), pageDates(),
                    new ArrayList<>(checked), DateChangeBehavior.INITIALIZE);
        }
    }

    public void setOnClickDisableDateListener(OnClickDisableDateListener listener) {
        disableDateListener = listener;
    }

    public void toLastPager() {
        YearMonth previous = page.minusMonths(1);
        if (!previous.isBefore(YearMonth.from(startDate))) {
            showPage(previous);
            notifyListeners(DateChangeBehavior.PAGE);
        }
    }

    public void toNextPager() {
        YearMonth next = page.plusMonths(1);
        if (!next.isAfter(YearMonth.from(endDate))) {
            showPage(next);
            notifyListeners(DateChangeBehavior.PAGE);
        }
    }

    public void setCalendarPainter(CalendarPainter calendarPainter) {
        painter = calendarPainter;
        refresh();
    }

    public CalendarPainter getCalendarPainter() {
        return painter;
    }

    /** Redraws the day cells, e.g. after the painter's data changed. */
    public void notifyCalendar() {
        refresh();
    }

    private void onDateClick(LocalDate date) {
        if (!isAvailable(date)) {
            if (disableDateListener != null) {
                disableDateListener.onClickDisableDate(date);
            }
            return;
        }
        if (checkModel == CheckModel.MULTIPLE) {
            if (!checked.remove(date)) {
                if (checked.size() >= multipleCount) {
                    if (multipleCountModel == MultipleCountModel.FULL_CLEAR) {
                        checked.clear();
                    } else {
                        checked.remove(0);
                    }
                }
                checked.add(date);
            }
        } else {
            checked.clear();
            checked.add(date);
        }
        YearMonth month = YearMonth.from(date);
        if (!month.equals(page)) {
            showPage(month);
            notifyListeners(DateChangeBehavior.CLICK_PAGE);
        } else {
            refresh();
            notifyListeners(DateChangeBehavior.CLICK);
        }
    }

    private void notifyListeners(DateChangeBehavior behavior) {
        if (changedListener != null) {
            changedListener.onCalendarChange(page.getYear(), page.getMonthValue(), checkedOnPage(), behavior);
        }
        if (multipleChangedListener != null) {
            multipleChangedListener.onCalendarChange(page.getYear(), page.getMonthValue(), pageDates(),
                    new ArrayList<>(checked), behavior);
        }
    }

    /** The most recently checked date in the shown month, or null. */
    private LocalDate checkedOnPage() {
        for (int i = checked.size() - 1; i >= 0; i--) {
            if (YearMonth.from(checked.get(i)).equals(page)) {
                return checked.get(i);
            }
        }
        return null;
    }

    private List<LocalDate> pageDates() {
        List<LocalDate> dates = new ArrayList<>();
        for (DayView cell : cells) {
            dates.add(cell.date);
        }
        return dates;
    }

    private void showPage(YearMonth month) {
        page = month;
        LocalDate first = month.atDay(1);
        LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);
        for (int i = 0; i < cells.length; i++) {
            cells[i].setDate(gridStart.plusDays(i));
        }
        for (int r = 0; r < ROWS; r++) {
            boolean inMonth = YearMonth.from(cells[r * 7].date).equals(month) || r == 0;
            rows[r].setVisibility(inMonth ? VISIBLE : GONE);
        }
        refresh();
    }

    private void refresh() {
        for (DayView cell : cells) {
            cell.invalidate();
        }
    }

    private boolean isAvailable(LocalDate date) {
        return !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    private YearMonth clampMonth(YearMonth month) {
        YearMonth min = YearMonth.from(startDate);
        YearMonth max = YearMonth.from(endDate);
        return month.isBefore(min) ? min : month.isAfter(max) ? max : month;
    }

    private static LocalDate parse(String formatDate) {
        try {
            return LocalDate.parse(formatDate);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new IllegalArgumentException("date must be yyyy-MM-dd: " + formatDate, e);
        }
    }

    /** One day cell: drawn by the painter, checks its date when clicked. */
    private final class DayView extends View {
        private final RectF rect = new RectF();
        private LocalDate date;

        DayView(Context context) {
            super(context);
            setClickable(true);
            setOnClickListener(v -> onDateClick(date));
        }

        void setDate(LocalDate value) {
            date = value;
            setContentDescription(value.toString());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (painter == null || date == null) {
                return;
            }
            rect.set(0, 0, getWidth(), getHeight());
            List<LocalDate> checkedDates = Collections.unmodifiableList(checked);
            boolean disabled = !isAvailable(date);
            if (disabled) {
                canvas.saveLayerAlpha(rect, 80);
            }
            if (!YearMonth.from(date).equals(page)) {
                painter.onDrawLastOrNextMonth(canvas, rect, date, checkedDates);
            } else if (date.equals(LocalDate.now())) {
                painter.onDrawToday(canvas, rect, date, checkedDates);
            } else {
                painter.onDrawCurrentMonthOrWeek(canvas, rect, date, checkedDates);
            }
            if (disabled) {
                canvas.restore();
            }
        }
    }

    /** Used until setCalendarPainter: day number, a filled circle behind checked dates. */
    private static final class DefaultPainter implements CalendarPainter {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float textSize;

        DefaultPainter(float textSizePx) {
            textSize = textSizePx;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void onDrawToday(Canvas canvas, RectF rectF, LocalDate localDate, List<LocalDate> checkedDateList) {
            draw(canvas, rectF, localDate, checkedDateList, 0xFFE53935);
        }

        @Override
        public void onDrawCurrentMonthOrWeek(Canvas canvas, RectF rectF, LocalDate localDate,
                                             List<LocalDate> checkedDateList) {
            draw(canvas, rectF, localDate, checkedDateList, Color.BLACK);
        }

        @Override
        public void onDrawLastOrNextMonth(Canvas canvas, RectF rectF, LocalDate localDate,
                                          List<LocalDate> checkedDateList) {
            draw(canvas, rectF, localDate, checkedDateList, Color.LTGRAY);
        }

        private void draw(Canvas canvas, RectF rectF, LocalDate date, List<LocalDate> checked, int color) {
            boolean isChecked = checked.contains(date);
            if (isChecked) {
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(rectF.centerX(), rectF.centerY(),
                        Math.min(rectF.width(), rectF.height()) * 0.4f, paint);
            }
            paint.setColor(isChecked ? Color.WHITE : color);
            paint.setTextSize(textSize);
            float baseline = rectF.centerY() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(date.getDayOfMonth()), rectF.centerX(), baseline, paint);
        }
    }
}
