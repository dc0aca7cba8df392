/*
 * Builds a data-capture dialog from the static formData list. The caller must set that list before
 * the dialog is shown, or onCreate cancels it. Typed text is tracked in formValues, keyed by each
 * field's name, which is also the tag of its view. onSaveInstanceState copies view text into that
 * map and the bundle, and onCreate copies a saved bundle back before building views. Submitting
 * syncs the map, then reports BUTTON_POSITIVE to the listener, which can read getFormValues.
 */
package com.velnelor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelor.android.R;
import com.velnelor.android.model.Form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FormDialog extends Dialog {
	public static ArrayList<Form> formData = null;
	private HashMap<String, String> formValues = new HashMap<String, String>();
	private DialogInterface.OnClickListener onClickListener = null;

	public FormDialog(Context context) {
		super(context);
	}

	public FormDialog(Context context, int theme) {
		super(context, theme);
	}

	public FormDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_capture);
		
		// The discount toast shows, long and centred, every time the dialog is created, even when
		// it then cancels for lack of data.
		showToast(R.string.discount);

		// Restored values must be in formValues before generateForm runs, because it prefills each
		// text field from there.
		if (savedInstanceState != null) {
			Iterator<String> keys = savedInstanceState.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = savedInstanceState.getString(key);
				formValues.put(key, value);
			}
		}
		if (formData == null) {
			cancel();
		} else {
			Button submit = (Button) findViewById(R.id.form_submit);
			submit.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					onSubmitClicked(v);
				}
			});
			generateForm();
		}
	}

	public void generateForm() {
		ViewGroup inputForm = (ViewGroup) findViewById(R.id.form_input_container);
		TextView title = (TextView) findViewById(R.id.form_title);
		// Example: with items Message A, Text Item B and Message C, A becomes the title, B an
		// input, and C a hint-only text below it. Other types are skipped.
		boolean firstMessage = true;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Iterator<Form> iterator = formData.iterator();
		while (iterator.hasNext()) {
			Form form = iterator.next();
			String type = form.getType();
			if ("Message".equalsIgnoreCase(type)) {
				if (firstMessage) {
					firstMessage = false;
					title.setText(form.getLabel());
				} else {
					TextView t = new TextView(getContext());
					t.setLayoutParams(lp);
					t.setHint(form.getLabel());
					t.setTag(form.getName());
					inputForm.addView(t);
				}
			} else {
				if ("Text Item".equalsIgnoreCase(type)) {
					EditText t = new EditText(getContext());
					t.setLayoutParams(lp);
					t.setHint(form.getLabel());
					t.setTag(form.getName());
					if (formValues.get(form.getName()) != null) {
						t.setText(formValues.get(form.getName()));
					} else {
						// The empty entry makes this field's name a key that onSaveInstanceState
						// later reads back from its view.
						formValues.put(form.getName(), "");
					}
					inputForm.addView(t);
				}
			}
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		if (b == null) {
			b = new Bundle();
		}
		ViewGroup form = (ViewGroup) findViewById(R.id.form_input_container);
		Iterator<String> iterator = formValues.keySet().iterator();
		while (iterator.hasNext()) {
			String item = iterator.next();
			// Only names already in formValues are looked up, so message labels are left out
			// unless one shares a text field's name.
			TextView t = (TextView) form.findViewWithTag(item);
			if (t != null) {
				String value = t.getText().toString();
				formValues.put(item, value);
				b.putString(item, value);
			}
		}
		return b;
	}

	public void setOnClickListener(
			DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void onSubmitClicked(View v) {
		onSaveInstanceState();
		if (onClickListener != null) {
			onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
	}

	public HashMap<String, String> getFormValues() {
		return formValues;
	}
	
	private void showToast(int messageResId) {
    	Toast toast = Toast.makeText(getContext(), messageResId, Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
