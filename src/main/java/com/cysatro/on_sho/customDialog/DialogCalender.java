/*
 * Shows a month grid of Persian dates and lets the user pick a day. addCalenderToView rebuilds a
 * 7x7 table under root: row 0 holds weekday initials and rows 1 to 6 hold the days, both filled
 * right to left. The month shown is today's Persian month moved back by offset months; the arrow
 * images change offset and rebuild the grid. Each day cell gets its own ClickDayListener with a
 * cloned date. setFocusedDay records a valid day in selectedDate and fills the info text. The ok
 * image then calls the registered onSelectedDateChange, from which the caller can read
 * getSelectedDate.
 */
package com.cysatro.on_sho.customDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.CivilDate;
import com.cysatro.on_sho.calender.ClickDayListener;
import com.cysatro.on_sho.calender.DateConverter;
import com.cysatro.on_sho.calender.DayOutOfRangeException;
import com.cysatro.on_sho.calender.PersianDate;
import com.cysatro.on_sho.calender.Range;
import com.cysatro.on_sho.calender.Utils;
import com.cysatro.on_sho.tools.TypeFaceSetter;

public class DialogCalender extends Dialog {

    public Utils utils = Utils.getInstance();
    private PersianDate selectedDate;
    private LinearLayout root;
    private ImageView imgOk;
    private TextView currentMonthTextView;
    private TextView calenderInfo;

    /**
     * Number of months back from the current one: 0 shows today's month, and negative values show
     * later months.
     */
    private int offset;

    private ImageView imgNext, imgPrev;

    private Context context;
    private onSelectedDateChange dateChange;
    private PersianDate DateStart;
    private int DayCountafterDateStart;

    public DialogCalender(Context context, int offset, PersianDate dateStart, int DayCount) {
        super(context);
        this.context = context;
        this.offset = 0;
        DateStart = dateStart;
        DayCountafterDateStart = DayCount;
    }

    /**
     * Optional; without a listener, the ok image does nothing.
     */
    public void setOnSelectedDateChange(onSelectedDateChange selectedDateChange) {
        this.dateChange = selectedDateChange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar);
        this.initialize();
    }

    /**
     * All three images use the same listener type, which tells them apart by view id.
     */
    private void initialize() {
        imgNext = (ImageView) findViewById(R.id.calender_imgNext);
        imgNext.setOnClickListener(new onClick());
        imgPrev = (ImageView) findViewById(R.id.calender_imgPrev);
        imgPrev.setOnClickListener(new onClick());
        imgOk = (ImageView) findViewById(R.id.imageView_ok);
        imgOk.setOnClickListener(new onClick());
        currentMonthTextView = (TextView) findViewById(R.id.calender_txtCurrentMonth);
        TypeFaceSetter.setTypeFace(context, currentMonthTextView);
        utils.prepareTextView(currentMonthTextView);
        calenderInfo = (TextView) findViewById(R.id.calender_info);
        root = (LinearLayout) findViewById(R.id.calender_root);
        addCalenderToView();

    }

    @SuppressLint("NewApi")
    private void addCalenderToView() {
        // Clears the previous table, so each arrow tap replaces the grid instead of stacking a new
        // one below it.
        root.removeAllViews();
        TableLayout table = new TableLayout(context);
        table.setDividerDrawable(null);
        table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        table.setPadding(1, 0, 1, 0);
        // Seven rows by seven columns: row 0 for weekday initials, rows 1 to 6 for up to six weeks
        // of days.
        TextView[][] daysTextViews = new TextView[7][7];
        for (int i : new Range(0, 7)) {
            TableRow row = new TableRow(context);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            if (i == 0) {
                row.setBackgroundResource(R.drawable.calendar_firstrow);
                row.setPadding(0, 0, 0, 10);
            }
            for (int j : new Range(0, 7)) {
                TextView tv = new TextView(context);
                utils.prepareTextView(tv);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(20);
                if (i == 0) {
                    tv.setBackgroundResource(R.color.first_row_background_color);
                    tv.setTextColor(context.getResources().getColor(R.color.first_row_text_color));
                }
                if (i == 1) {
                    tv.setBackgroundResource(R.drawable.like_off);

                }
                daysTextViews[i][j] = tv;
                row.addView(tv);
            }
            table.addView(row);
        }
        table.setShrinkAllColumns(true);
        table.setStretchAllColumns(true);
        root.addView(table);
        PersianDate firstDayOfMonth = DateConverter.civilToPersian(new CivilDate());
        // Month arithmetic in 0-based form. With month 2 and offset 3, 2-3-1 gives -2; the year is
        // unchanged, because -2/12 is 0 in integer division. The remainder is -2, so the year
        // drops by one and the month becomes 10, shown as 11. With month 12 and offset -1, the
        // result is 12, which adds a year and gives month 0, shown as 1.
        int monthNumber = firstDayOfMonth.getMonth() - offset - 1;
        int yearNumber = firstDayOfMonth.getYear();
        yearNumber += monthNumber / 12;
        monthNumber %= 12;
        if (monthNumber < 0) {
            yearNumber--;
            monthNumber += 12;
        }
        monthNumber++;
        firstDayOfMonth.setMonth(monthNumber);
        firstDayOfMonth.setYear(yearNumber);
        // The same PersianDate is reused for every day of the month, so anything that keeps a day
        // must clone it.
        firstDayOfMonth.setDayOfMonth(1);
        firstDayOfMonth.setDari(utils.isDariVersion(context));
        char[] digits = utils.preferredDigits(context);
        int row = 1;
        // The starting column is the first day's weekday modulo 7. Cells are addressed as 6 -
        // column, so day 1 at column 0 lands in the rightmost cell.
        int column = DateConverter.persianToCivil(firstDayOfMonth).getDayOfWeek() % 7;
        currentMonthTextView.setText(utils.getMonthYearTitle(firstDayOfMonth, digits));
        for (int i : new Range(0, 7)) {
            // Weekday initials are written from the right, matching the right-to-left layout of
            // the day cells.
            TextView textView = daysTextViews[0][6 - i];
            textView.setText(utils.firstCharOfDaysOfWeekName[i]);
        }
        try {
            DateConverter.civilToPersian(new CivilDate());
            // Tries days 1 to 31; setDayOfMonth throws DayOutOfRangeException for a day past the
            // month's length, which ends the loop early.
            for (int i : new Range(1, 32)) {
                firstDayOfMonth.setDayOfMonth(i);
                TextView textView = daysTextViews[row][6 - column];
                textView.setText(utils.formatNumber(i, digits));
                textView.setBackgroundResource(R.drawable.like_off);

                ClickDayListener clickListener;
                // The flag chosen here goes to the listener along with the date, and the text
                // colour shows it: black for valid, red for invalid.
                if (isValidDate(firstDayOfMonth)) {
                    // clone() gives each listener its own date; without it, every cell would share
                    // the loop's date, which ends on the last day set.
                    clickListener = new ClickDayListener(firstDayOfMonth.clone(), this, true);
                    textView.setTextColor(Color.BLACK);
                } else {
                    clickListener = new ClickDayListener(firstDayOfMonth.clone(), this, false);
                    textView.setTextColor(Color.RED);
                }

                textView.setOnClickListener(clickListener);
                textView.setOnLongClickListener(clickListener);
                // After the seventh column, the next day wraps to column 0 of the next row. For
                // example, a month starting at column 5 puts days 1 and 2 in row 1 and day 3 at
                // the start of row 2.
                column++;
                if (column == 7) {
                    column = 0;
                    row++;
                }
                root.invalidate();
            }
        } catch (DayOutOfRangeException ignored) {
            // setting a day past the end of the month stops filling the grid
        }

    }

    /**
     * Makes the info view visible and fills it with the day description from Utils, written in the
     * preferred digits and passed through textShaper.
     */
    private void fillCalendarInfo(CivilDate civilDate) {
        char[] digits = utils.preferredDigits(context);
        utils.prepareTextView(calenderInfo);
        String infoForSpecificDay = utils.infoForSpecificDay(civilDate, digits);
        calenderInfo.setVisibility(View.VISIBLE);
        calenderInfo.setText(utils.textShaper(infoForSpecificDay + ""));
    }

    /**
     * A valid day becomes selectedDate, and its civil form fills the info text. An invalid day
     * leaves selectedDate as it was and shows a fixed message instead.
     */
    public void setFocusedDay(PersianDate day, Boolean dateIsvalid) {

        if (dateIsvalid) {
            selectedDate = day;
            fillCalendarInfo(DateConverter.persianToCivil(day));
        } else {

            calenderInfo.setText("\u00ff\u2122\u00ff\u00df\u00ff\u00b1\u20ac\u00e5\u00ff\u00c6 \u00ff\u00df\u0178\u00dc\u00ff\u2122\u00ff\u00c6\u00ff\u00df\u00ff\u00ae \u00ff\u00a5\u00ff\u00d8\u0178\u00e1 \u0178\u00dc\u00ff\u00df\u0178\u00d6\u00ff\u03c0\u00ff\u2122\u00ff\u00ae\u00ff\u00b1 \u00ff\u00df\u00ff\u2265\u00ff\u2122 ");
        }

    }

    /**
     * Returns true for every day, so no cell is coloured red or given an invalid listener.
     */
    public boolean isValidDate(PersianDate day) {
        return true;
    }

    /**
     * Null until a valid day has been focused.
     */
    public PersianDate getSelectedDate() {
        return selectedDate;
    }

    private class onClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.calender_imgNext:
                    // Raising offset moves the grid one month back and lowering it moves one month
                    // forward, because offset is subtracted from the current month.
                    offset++;
                    addCalenderToView();
                    break;
                case R.id.calender_imgPrev:
                    offset--;
                    addCalenderToView();

                    break;
                case R.id.imageView_ok:
                    // The dialog stays open; closing it and reading getSelectedDate are left to
                    // the listener.
                    if (dateChange != null)
                        dateChange.change();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Callback with no arguments; the receiver gets the chosen day through getSelectedDate.
     */
    public interface onSelectedDateChange {
        void change();
    }


}
