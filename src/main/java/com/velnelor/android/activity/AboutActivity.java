/*
 * Builds one text from the app label and, when the package manager can supply it, the version
 * name, then puts it in the about_text view.
 */
package com.velnelor.android.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.velnelor.android.R;

/**
 * Shows the app's name and the version installed.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about_title);

		PackageManager pm = getPackageManager();
		String text = getApplicationInfo().loadLabel(pm).toString();
		try {
			String version = pm.getPackageInfo(getPackageName(), 0).versionName;
			// A build without a version name shows the name alone.
			if (version != null) {
				text += "\n" + getString(R.string.about_version, version);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView aboutText = (TextView) findViewById(R.id.about_text);
		aboutText.setText(text);
	}
}
