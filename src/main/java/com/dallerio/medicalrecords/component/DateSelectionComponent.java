/*
 * Turns a TextView into a date field: a click opens a DatePickerDialog preset to the date
 * currently shown, and the chosen date is written back as yyyy-MM-dd text. getValue and setValue
 * read and write that text directly, so any text set from outside is what the next dialog starts
 * from.
 */
package com.dallerio.medicalrecords.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择控件：显示yyyy-MM-dd格式的日期，点击弹出日期选择框，默认当前日期
 */
public class DateSelectionComponent extends TextView {

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public DateSelectionComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePicker();
			}
		});
	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so text such as 2015-3-8 also parses; only
			// text that does not parse leaves the calendar on today.
			calendar.setTime(sdf.parse(getValue()));
		} catch (ParseException e) {
			// 没有日期时用当前日期
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar's month, so it is passed through
				// unchanged; for example, picking 8 March gives month 2 and the text 2015-03-08.
				c.set(year, monthOfYear, dayOfMonth);
				setValue(sdf.format(c.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public String getValue() {
		return getText().toString();
	}

	public void setValue(String value) {
		setText(value);
	}
}
