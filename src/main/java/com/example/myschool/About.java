/*
 * Shows the about layout under a coloured action bar. Its home arrow calls finish(), so the user
 * returns to whichever screen started this one.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finish() only removes this activity, so the previous screen comes back unchanged.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
