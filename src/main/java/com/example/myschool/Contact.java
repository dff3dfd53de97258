/*
 * Shows the help-desk screen: four text views get HTML anchors, web links and mailto links, made
 * tappable with LinkMovementMethod. The action bar's FAQ item opens the portal site through an
 * ACTION_VIEW intent, and Home finishes the activity to return to the caller.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class Contact extends Activity {
	/**
	 * Reused for each parsed anchor in turn, so only the last one remains after onCreate.
	 */
	Spanned Text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));
		
		TextView textView = (TextView) findViewById(R.id.textView7);
		Text = Html.fromHtml("<a href='http://portal.example'>www.portal.example</a>");
		// Without LinkMovementMethod the anchors would show as styled text, but taps would not
		// open them.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Text);
		
		TextView emailtextView = (TextView) findViewById(R.id.textView9);
		Text = Html.fromHtml("<a href=\"mailto:help@portal.example\">help@portal.example</a>");
		emailtextView.setMovementMethod(LinkMovementMethod.getInstance());
		emailtextView.setText(Text);
		
		TextView comwebtextView = (TextView) findViewById(R.id.textView11);
		Text = Html.fromHtml("<a href='http://devstudio.example'>www.devstudio.example</a>");
		comwebtextView.setMovementMethod(LinkMovementMethod.getInstance());
		comwebtextView.setText(Text);
		
		TextView comemailtextView = (TextView) findViewById(R.id.textView13);
		Text = Html.fromHtml("<a href=\"mailto:info@devstudio.example\">info@devstudio.example</a>");
		comemailtextView.setMovementMethod(LinkMovementMethod.getInstance());
		comemailtextView.setText(Text);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns true at once, while the FAQ case has no return and falls through to the
		// superclass call, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
			
		case R.id.faq:
			// An ACTION_VIEW intent with an http URI is handled by whatever browser the device
			// resolves.
			String url = "http://portal.example";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		return super.onOptionsItemSelected(item);
	}

}
