package com.cysatro.on_sho.calender;

import android.view.View;

import com.cysatro.on_sho.customDialog.DialogCalender;

/**
 * Listener of one day cell in DialogCalender. A tap or a long press hands the cell's day, and
 * whether that day may be chosen, to the dialog.
 */
public class ClickDayListener implements View.OnClickListener, View.OnLongClickListener {

	private final PersianDate day;
	private final DialogCalender dialog;
	private final boolean valid;

	public ClickDayListener(PersianDate day, DialogCalender dialog, boolean valid) {
		this.day = day;
		this.dialog = dialog;
		this.valid = valid;
	}

	@Override
	public void onClick(View v) {
		// Invalid days are passed on too, with valid set to false.
		dialog.setFocusedDay(day, valid);
	}

	@Override
	public boolean onLongClick(View v) {
		onClick(v);
		// Returning true consumes the long press, so no separate click follows it.
		return true;
	}
}
