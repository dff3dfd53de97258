/*
 * Prints each screen as its class, title and visible text views, found by a depth-first walk of
 * the window's view tree. start() shows the splash, then the activity built from the intent
 * passSplash returns.
 */
package com.example.myschool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start, with Robolectric as the app's host: SplashScreen opens as the launcher opens it, the
 * splash time passes against the stub server, and the screen that opens next is printed. Kept out
 * of the test run; the README's start command runs it.
 */
public class StartExample extends AppTest {

	@Test
	public void start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashScreen splash = start(launcher);
		show(splash);
		show(start(StartTest.passSplash(splash)));
	}

	static void show(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in brackets, so empty input fields still show what
			// they ask for.
			System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		// Groups are descended into even when hidden, but their TextViews then report isShown
		// false and print nothing.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
