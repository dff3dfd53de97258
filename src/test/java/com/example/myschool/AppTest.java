/*
 * Base class for the Robolectric tests of the app. Before each test it makes AsyncTasks run
 * synchronously and gives the shadowed TelephonyManager a device ID. Subclasses then use register
 * to drive RegActivity, start to launch whatever screen an Intent names, and db and count to
 * inspect the StudentDB database afterwards. Because idle runs the main looper, tests call it
 * after a click or start and before reading results.
 */
package com.example.myschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up: AsyncTasks run on the calling thread, the device has an IMEI, and children are
 * registered through RegActivity against the stub server (stubs/school-data.txt).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Two children's PRNs and mobile numbers, both registered under the same SCHOOL code.
	 */
	static final String PRN = "1001", MOBILE = "9876543210", SCHOOL = "SCH01";
	static final String PRN2 = "1002", MOBILE2 = "9876543211";

	Application app;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		// An executor that runs each command on the calling thread lets an AsyncTask's background
		// work finish inside execute, so a test need only idle the main looper to see the result.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	static void idle() {
		// Runs everything already queued on the main looper, such as onPostExecute callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int seconds) {
		// Also advances the looper clock, so messages delayed by up to that many seconds run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// fills RegActivity's form and presses Register
	static void fillAndSubmit(RegActivity reg, String prn, String mobile, String school) {
		((EditText) reg.findViewById(R.id.editText1)).setText(prn);
		((EditText) reg.findViewById(R.id.editText2)).setText(mobile);
		((EditText) reg.findViewById(R.id.editText3)).setText(school);
		reg.findViewById(R.id.button1).performClick();
		idle();
	}

	// registers a child as a parent does and returns the screen it opened
	Intent register(String prn, String mobile, int code) {
		// setup() takes the activity through create, start and resume so its views exist; the CODE
		// extra is passed to RegActivity as given.
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, new Intent(app, RegActivity.class).putExtra("CODE", code)).setup().get();
		fillAndSubmit(reg, prn, mobile, SCHOOL);
		// Returns null when the registration started no activity.
		return shadowOf(reg).getNextStartedActivity();
	}

	void registerFirstChild() {
		register(PRN, MOBILE, 0);
		// Saving the PRN afterwards makes later screens treat this child as the current student.
		new SharedPreference().savePrn(app, PRN);
	}

	// starts the screen that an Intent names, as the system would
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The class is looked up by name so one helper serves every screen; the unchecked cast
			// holds only when the caller's expected type matches that class.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(c, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	SQLiteDatabase db() {
		return new DatabaseHelper(app, "StudentDB", null, 1).getWritableDatabase();
	}

	/**
	 * Expects a query whose first row's first column is a number, such as SELECT COUNT(*).
	 */
	long count(String sql, String... args) {
		android.database.Cursor c = db().rawQuery(sql, args);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}
}
