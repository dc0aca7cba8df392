/*
 * Shows a date picker screen. On save, it returns the chosen date as epoch milliseconds in the
 * "date" extra with RESULT_OK, then closes.
 */
package com.velnelor.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.velnelor.android.R;

import java.util.Date;

public class DateSelectorActivityDialog extends Activity {
	public static final String INTENT_EXTRA_DATE = "date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dob_selection);
		Button b = (Button) findViewById(R.id.save_dob);
		b.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DatePicker dp = (DatePicker) findViewById(R.id.dob_selection);
				// The new Date keeps the current time of day; only year, month and day are
				// replaced below.
				Date date = new Date();
				// start from the first of the month so that no field change rolls over
				date.setDate(1);
				// Date.setYear counts from 1900 while DatePicker gives the full year; both use
				// zero-based months, so getMonth passes straight through.
				date.setYear(dp.getYear()-1900);
				date.setMonth(dp.getMonth());
				date.setDate(dp.getDayOfMonth());
				Intent i = new Intent();
				i.putExtra(INTENT_EXTRA_DATE, date.getTime());
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

}
