/*
 * Date picker dialog themed with the app's calendar style, with its cancel and confirm buttons
 * tinted in the accent color and its title shown in a custom header view. The two short
 * constructors start at today's date and attach no date listener, while the longer ones pass their
 * arguments straight through.
 */
package de.evrovel.deliveryinformation.custom_elements.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import androidx.core.content.ContextCompat;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.CalendarHeaderView;

import java.util.Calendar;

/**
 * Default `DatePickerDialog` of the devices doesn't match the design of the App.
 * The positive and negative buttons get the accent color of the App.
 */
public class CustomDatePickerDialog extends DatePickerDialog {
    public CustomDatePickerDialog(Context context) {
        // Each Calendar.getInstance() call yields a fresh calendar at the current date; the month
        // is zero-based, so January passes 0.
        super(context, R.style.CalendarDialog, null, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public CustomDatePickerDialog(Context context, int themeResId) {
        super(context, R.style.CalendarDialog, null, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }

    public CustomDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
    }

    @Override
    public void show() {
        // The buttons exist only once super.show() has built the dialog, so the tint has to follow
        // it.
        super.show();

        setColorAccentToButton(BUTTON_NEGATIVE);
        setColorAccentToButton(BUTTON_POSITIVE);
    }

    private void setColorAccentToButton(int buttonID) {
        getButton(buttonID).setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void setTitle(int titleId) {
        // Both setTitle overloads replace the default title with a new CalendarHeaderView holding
        // the text, so each call builds a fresh header.
        CalendarHeaderView calendarHeaderView = new CalendarHeaderView(getContext());
        calendarHeaderView.setTitleTextView(getContext().getResources().getString(titleId));
        setCustomTitle(calendarHeaderView);
    }

    @Override
    public void setTitle(CharSequence title) {
        CalendarHeaderView calendarHeaderView = new CalendarHeaderView(getContext());
        calendarHeaderView.setTitleTextView(title.toString());
        setCustomTitle(calendarHeaderView);
    }
}
