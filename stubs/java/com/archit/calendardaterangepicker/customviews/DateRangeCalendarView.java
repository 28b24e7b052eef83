// Stand-in for the DateRangeCalendarView library (com.archit.calendardaterangepicker), which is
// not served here: a month calendar built in code. The first tapped day is reported as the first
// date; a later day tapped next completes the range and is reported with it; a day on or before the
// first date starts over. "<" and ">" turn the month.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private static final int SELECTED_COLOR = 0xFF3949AB;
    private static final int IN_RANGE_COLOR = 0xFFC5CAE9;

    private final TextView monthTV;
    private final TextView[] dayTVs = new TextView[42];
    private final LinearLayout[] weekRows = new LinearLayout[6];
    // The first day of the month on show.
    private final Calendar month = Calendar.getInstance();
    private Calendar startDate, endDate;
    private CalendarListener calendarListener;

    /**
     * Attributes from the layout file go only to LinearLayout; this stub reads none of the
     * library's own styling attributes, which the library applies to its calendar.
     */
    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previousBtn = new Button(context);
        previousBtn.setId(android.R.id.icon1);
        previousBtn.setText("<");
        header.addView(previousBtn);
        monthTV = new TextView(context);
        monthTV.setGravity(Gravity.CENTER);
        header.addView(monthTV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button nextBtn = new Button(context);
        nextBtn.setId(android.R.id.icon2);
        nextBtn.setText(">");
        header.addView(nextBtn);
        addView(header);

        previousBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });

        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView nameTV = new TextView(context);
            nameTV.setGravity(Gravity.CENTER);
            nameTV.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekDays.addView(nameTV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        float density = getResources().getDisplayMetrics().density;
        for (int row = 0; row < 6; row++) {
            weekRows[row] = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final TextView dayTV = new TextView(context);
                dayTV.setId(android.R.id.text2);
                dayTV.setGravity(Gravity.CENTER);
                dayTV.setMinHeight((int) (40 * density));
                dayTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped((Calendar) v.getTag());
                    }
                });
                dayTVs[row * 7 + col] = dayTV;
                weekRows[row].addView(dayTV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(weekRows[row]);
        }
        showMonth();
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private void onDayTapped(Calendar day) {
        if (startDate == null || endDate != null || !day.after(startDate)) {
            startDate = day;
            endDate = null;
            showMonth();
            calendarListener.onFirstDateSelected((Calendar) startDate.clone());
        } else {
            endDate = day;
            showMonth();
            calendarListener.onDateRangeSelected((Calendar) startDate.clone(), (Calendar) endDate.clone());
        }
    }

    /**
     * Lays out the month on show. Cells outside the month are invisible, so the month's days are
     * the only visible cells, in order; weeks with none of its days are gone.
     */
    private void showMonth() {
        monthTV.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayTVs.length; i++) {
            TextView dayTV = dayTVs[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                dayTV.setVisibility(INVISIBLE);
                continue;
            }
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dayTV.setTag(day);
            dayTV.setText(String.valueOf(dayOfMonth));
            dayTV.setVisibility(VISIBLE);
            if (day.equals(startDate) || day.equals(endDate)) {
                dayTV.setBackgroundColor(SELECTED_COLOR);
                dayTV.setTextColor(Color.WHITE);
            } else if (endDate != null && day.after(startDate) && day.before(endDate)) {
                dayTV.setBackgroundColor(IN_RANGE_COLOR);
                dayTV.setTextColor(Color.BLACK);
            } else {
                dayTV.setBackgroundColor(Color.TRANSPARENT);
                dayTV.setTextColor(monthTV.getTextColors());
            }
        }
        for (int row = 0; row < 6; row++) {
            weekRows[row].setVisibility(row * 7 < offset + days ? VISIBLE : GONE);
        }
    }
}
