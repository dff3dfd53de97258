/*
 * Shows a home screen that lists each stored student with a count of that student's non-event
 * updates whose ReadUnread is 'A'. It also offers pull-to-refresh syncing of server notifications
 * into local SQLite tables, an auto-advancing advert pager, and an app self-update flow. onCreate
 * opens the database, routes notification-launch extras, sets up the pager, refresh and a
 * repeating alarm, starts LoadUpdates when online, fills the list, and registers two receivers
 * that onDestroy unregisters. LoadUpdates calls updateJSONdata repeatedly per student; each call
 * resumes from the highest stored update Id and writes student_updates rows, plus CalendarEvents
 * rows for event types. The pager state (handler, animateViewPager, stopSliding, products) is
 * shared by the touch listener, runnable, RequestImgTask, onResume and onPause, while a version
 * reply reaching UpdateVersionReceiver leads to a download that downloadReceiver installs only if
 * its signatures match.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.myschool.calendar.DetailEventActivity;
import com.example.myschool.imageslider.CheckNetworkConnection;
import com.example.myschool.imageslider.GetJSONObject;
import com.example.myschool.imageslider.ImageSlideAdapter;
import com.example.myschool.imageslider.JsonReader;
import com.example.myschool.imageslider.Product;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Studentselect extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * JSON keys read from the updates response in updateJSONdata; TAG_PRN is also the name of the
	 * posted student parameter.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_UPDATES = "updates";
	private static final String TAG_ID = "Id";
	private static final String TAG_PRN = "SPrn";
	private static final String TAG_NOTIFICATION_TITLE = "notification_title";
	private static final String TAG_NOTIFICATION_TYPE = "N_Type";
	private static final String TAG_N_SUBJECTHEAD = "N_subjecthead";
	private static final String TAG_DESCRIPTION = "N_description";
	private static final String TAG_LOCATION = "N_location";
	private static final String TAG_DATE = "N_date";
	private static final String TAG_EVENTSTIME = "E_stime";
	private static final String TAG_EVENTETIME = "E_etime";
	private static final String TAG_STATUS = "N_status";
	private static final String TAG_CREATEDAT = "N_createdat";
	private static final String TAG_MESSAGE = "message";
	private static final String UPDATES_URL = "http://schoolapp.example/services/NewSendupdates.php";
	/**
	 * Slide intervals in milliseconds: 5 s between automatic page turns, and 10 s before sliding
	 * resumes after the user lifts a finger.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	private static final String LOG_TAG = "NewAppVersion";
	/**
	 * Event start/end date and time parsed per update; they are fields, so values persist between
	 * loop iterations and calls.
	 */
	private String edate;
	private String edate1;
	private String etime;
	private String etime1;
	private String EventMonth;
	JSONParser jsonParser = new JSONParser();
	private JSONArray Updates = null;
	private ProgressDialog pDialog;
	ListView listView;
	SimpleAdapter adapter;
	TextView tv1;
	Activity context = this;
	SwipeRefreshLayout swipeLayout;

	/**
	 * Parallel lists filled row by row in fillListData; index i in every list belongs to the same
	 * student.
	 */
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> prn = new ArrayList<String>();
	private ArrayList<String> Sclass = new ArrayList<String>();
	private ArrayList<String> school = new ArrayList<String>();
	private ArrayList<String> unseenmsgcount = new ArrayList<String>();
	private ArrayList<byte[]> simage = new ArrayList<byte[]>();
	Button bhelpdesk, babout;
	private String lastupdate_id, institute_code, mobile_no;
	ImageView i1, schoollogo;
	SQLiteDatabase db;
	CheckInternetConnection con;
	/**
	 * Set by each updateJSONdata call from the response's success key, and forced to 0 on any
	 * exception; LoadUpdates keeps paging while it equals 1.
	 */
	int success;
	Boolean isInternetPresent = false;
	private String date_now;
	ScrollView scrollview;
	private SharedPreference sharedPreference;
	private String sprnpref;
	private String snamepref;
	/**
	 * update_id ends as the Id of the last update inserted by the latest call, previous_id as the
	 * Id that call started from; both are only logged.
	 */
	private int update_id;
	private int previous_id;
	private int AlarmCode;
	// Variables for image slider;
	private ViewPager mViewPager;
	private Handler handler;
	private Runnable animateViewPager;
	String message;
	AlertDialog alertDialog;
	List<Product> products;
	RequestImgTask task;
	Timer timer;
	/**
	 * True while the user is dragging the pager; the slide runnable stops reposting itself while
	 * it is set.
	 */
	boolean stopSliding = false;
	private String current_date;
	private int versionCode = 1;

	String url = "http://schoolapp.example/adverisestrip.json";
	/**
	 * Grows by one per offline slide and is taken modulo the drawable count, so it never needs
	 * resetting.
	 */
	public int currentimageindex = 0;
	String appURI = "";
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue for the APK; downloadReceiver ignores completions
	 * with any other id.
	 */
	private long downloadReference;
	private UpdateVersionReceiver receiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.studentselect);
		sharedPreference = new SharedPreference();
		schoollogo = (ImageView) findViewById(R.id.schoollogo);
		// Initialize Database
		db = new DatabaseHelper(this, "StudentDB", null, 1)
				.getWritableDatabase();

		// Get notification intent
		Bundle extras = this.getIntent().getExtras();
		// Launch from a notification: the student PRN is saved first so the screen opened next
		// sees that student, then Ntype picks the target; a type outside the three groups opens
		// nothing extra.
		if (extras != null) {
			int notificationcode = extras.getInt("NotificationCode", 0);
			if (notificationcode == 111) {
				String prn = extras.getString("Sprn");
				int nId = extras.getInt("NId");
				String ntype = extras.getString("Ntype");
				Log.i("NPRN", prn);
				Log.i("Ntype", ntype);
				sharedPreference.savePrn(context, prn);
				// SW/CW pass the row id as "hwrowid" and tag the origin as this screen.
				if (ntype.equals("SW") || ntype.equals("CW")) {
					Intent webIntent = new Intent(this, HwWebview.class);
					webIntent.putExtra("hwrowid", nId);
					webIntent.putExtra("comingfrom", "Studentselect");
					startActivity(webIntent);
				}
				if (ntype.equals("GA") || ntype.equals("CA") || ntype.equals("SA")|| ntype.equals("ST")) {
					// send to notifymessage activity
					Intent messageIntent = new Intent(this, NotifyMessage.class);
					startActivity(messageIntent);
				}
				// GE/EE/HE are the same three types that updateJSONdata also copies into
				// CalendarEvents, so nId is passed as the event id.
				if (ntype.equals("GE") || ntype.equals("EE") || ntype.equals("HE")) {
					// send to event detail activity
					Intent detailIntent = new Intent(this,DetailEventActivity.class);
					detailIntent.putExtra("eventid", nId);
					startActivity(detailIntent);
				}
			}
		}

		// Show the school logo of the first student row
		Cursor c = db.rawQuery("SELECT * FROM student ", null);
		// Only the first student row's SchoolLogo is shown; a null blob or missing column throws
		// inside the try and leaves the logo unset.
		if (c != null) {
			c.moveToFirst();
			try {
				byte[] byteImage = c.getBlob(c.getColumnIndex("SchoolLogo"));
				Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0,byteImage.length);
				schoollogo.setImageBitmap(bmimage);
			} catch (Exception e) {
				Log.i("Exception", String.valueOf(e));
			}
		}
		c.close();

		tv1 = (TextView) findViewById(R.id.textView1);
		i1 = (ImageView) findViewById(R.id.edusectlogo);
		bhelpdesk = (Button) findViewById(R.id.button3);
		bhelpdesk.setOnClickListener(this);
		babout = (Button) findViewById(R.id.button4);
		babout.setOnClickListener(this);

		// action bar color
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B71C1C")));

		// Init widgets
		scrollview = (ScrollView) findViewById(R.id.scroll);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// The listener returns false so the ViewPager still handles the swipe itself; it only
		// manages the timed sliding around the drag.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from intercepting the gesture, so a horizontal
				// page swipe is not taken as a vertical scroll.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// calls when touch release on ViewPager
					if (products == null || products.size() == 0) {
						return false;
					} else {
						// On release, a fresh runnable is built for the current product count and
						// the next automatic turn waits the longer user-view delay.
						stopSliding = false;
						handler.removeCallbacks(animateViewPager);
						runnable(products.size());
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// calls when ViewPager touch
					if (handler != null && stopSliding == false) {
						// The first move event of a drag cancels the pending page turn; the flag
						// keeps later move events from doing it again.
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				}
				return false;
			}
		});

		getOverflowMenu();
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Pull-to-refresh is enabled only when the scroll view is at its very top (scrollY 0), so
		// dragging down inside scrolled content scrolls instead of triggering onRefresh.
		scrollview.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						int ScrollYpoint = scrollview.getScrollY();

						if (ScrollYpoint == 0)
							swipeLayout.setEnabled(true);
						else
							swipeLayout.setEnabled(false);
					}
				});
		// Internet Connection manager
		con = new CheckInternetConnection(getApplicationContext());
		// The connectivity result is read once here; onRefresh and the check-update menu item
		// reuse this cached value instead of rechecking.
		isInternetPresent = con.isConnectingToInternet();

		setRecurringAlarm(this);
		Intent intent = getIntent();
		AlarmCode = intent.getIntExtra("AlarmCode", 0);
		// Only the extra value 123 shows the stored event details; the default 0 skips it.
		if (AlarmCode == 123) {
			ShowAlarmNotification();
		}
		int Code = intent.getIntExtra("NotificationActivity Code", 0);
		// Updates load automatically only when online and the launch intent did not carry a
		// non-zero "NotificationActivity Code".
		if (isInternetPresent && Code == 0) {
			// Load the updates
			new LoadUpdates().execute();
		}

		// Fill the student details on the list
		fillListData();

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// versionCode is the installed build number that UpdateVersionReceiver compares against
		// the server's latestVersion.
		versionCode = pInfo.versionCode;
		Log.i("Version Code", String.valueOf(versionCode));

		// Listens for PROCESS_RESPONSE with the default category; the matching unregisterReceiver
		// calls are in onDestroy, so both registrations must stay paired with them.
		IntentFilter filter = new IntentFilter(
				UpdateVersionReceiver.PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new UpdateVersionReceiver();
		registerReceiver(receiver, filter);

		IntentFilter downloadFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, downloadFilter);

	}

	/**
	 * Reads every student row, counts that student's updates with ReadUnread 'A' excluding the
	 * three event types, builds StudentListRow items from the parallel lists and binds them to the
	 * list.
	 */
	public void fillListData() {
		ArrayList<String> prnList = new ArrayList<String>();

		Cursor c = db.rawQuery("SELECT * FROM student", null);
		if (c != null) {
			c.moveToFirst();
			do {
				String sname = c.getString(c.getColumnIndex("Name"));
				String sprn = c.getString(c.getColumnIndex("Prn"));

				// COUNT(*) always returns one row, so moveToFirst succeeds and the count is read
				// as a string, for example "0" when nothing matches.
				Cursor UnseenCount = db
						.rawQuery(
								"SELECT COUNT(*) FROM student_updates WHERE Prn=? AND ReadUnread='A' AND (Ntype !='EE' AND Ntype !='GE' AND Ntype !='HE') ",
								new String[] { String.valueOf(sprn) });
				UnseenCount.moveToFirst();
				String Unseencount = UnseenCount
						.getString(UnseenCount.getColumnIndex("COUNT(*)"));
				UnseenCount.close();
				String sclass = c.getString(c.getColumnIndex("Class"));
				String sschool = c.getString(c.getColumnIndex("School"));
				byte[] byteImage = c.getBlob(c.getColumnIndex("Image"));
				name.add(sname);
				prn.add(sprn);
				unseenmsgcount.add(Unseencount);
				Sclass.add(sclass);
				school.add(sschool);
				simage.add(byteImage);
			} while (c.moveToNext());
		}
		c.close();

		List<StudentListRow> rowItems = new ArrayList<StudentListRow>();

		// Rows are built from the parallel lists by index, so all six lists must have the same
		// length.
		for (int i = 0; i < prn.size(); i++) {
			StudentListRow item = new StudentListRow(name.get(i), prn.get(i),
					unseenmsgcount.get(i), Sclass.get(i), school.get(i),
					simage.get(i));
			rowItems.add(item);
		}
		StudentselectCustomadapter adapter = new StudentselectCustomadapter(
				this, R.layout.student_list_adapter2, rowItems);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.invalidateViews();
		// Resizes the list to its full content height so it can sit inside the ScrollView without
		// scrolling on its own.
		setListViewHeightBasedOnChildren(listView);

	}

	// Method to set list View height
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Without an adapter there is nothing to measure and the list keeps its current height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);

			// Each row is measured with a width of at most 300 dp in pixels and unlimited height;
			// on a density-2 screen that is 600 px.
			float px = 300 * (listView.getResources().getDisplayMetrics().density);
			listItem.measure(android.view.View.MeasureSpec.makeMeasureSpec(
					(int) px, android.view.View.MeasureSpec.AT_MOST),
					android.view.View.MeasureSpec.makeMeasureSpec(0,
							android.view.View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Sum of row heights plus one divider between each pair of rows, for example 3 rows of 80
		// px with a 2 px divider give 240 + 2 × 2 = 244 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Handles the two footer buttons; the same screens are also reachable from the action bar
		// menu.
		if (v == bhelpdesk) {
			Intent i = new Intent(this, Contact.class);
			startActivity(i);

		}
		if (v == babout) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The PRN and name are read back from the clicked row's own TextViews rather than from the
		// lists, then stored through SharedPreference before Notifications starts.
		TextView sprntext = (TextView) view.findViewById(R.id.Sprn);
		TextView snametext = (TextView) view.findViewById(R.id.Sname);
		sprnpref = sprntext.getText().toString();
		snamepref = snametext.getText().toString();
		sharedPreference.savePrn(context, sprnpref);
		sharedPreference.saveName(context, snamepref);
		Intent i = new Intent(this, Notifications.class);
		startActivity(i);
	}

	/**
	 * Syncs every student in turn on a background thread while a non-cancelable progress dialog
	 * blocks the screen.
	 */
	public class LoadUpdates extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Notify user with progressbar

			pDialog = new ProgressDialog(Studentselect.this);
			pDialog.setMessage("Loading Notifications...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot leave the dialog until onPostExecute, or a
			// failure in updateJSONdata, dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Cursor cprn = db.rawQuery("SELECT Prn FROM student", null);
			if (cprn != null && cprn.getCount() > 0) {
				cprn.moveToFirst();
				do {
					String Prn = cprn.getString(cprn.getColumnIndex("Prn"));
					Log.i("LoadUpdates", Prn);
					// Repeats the request for the same PRN while the server reports success 1;
					// each pass starts after the highest Id stored by the previous pass, so it
					// pages through pending updates.
					do {
						updateJSONdata(Prn);
						Log.i("previous_id", String.valueOf(previous_id));
						Log.i("update_id", String.valueOf(update_id));
					} while (success == 1);

				} while (cprn.moveToNext());
			}
			cprn.close();

			// The Boolean result is not used; onPostExecute only closes the dialog.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The dialog may already have been dismissed by a failing updateJSONdata call, so the
			// dismiss is guarded.
			try {
				// Dismiss the progress dialog
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.studentselect_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.helpdesk:
			Intent icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;
		// Opens registration with CODE 1234 so RegActivity can tell it was started to add another
		// student.
		case R.id.addStudent:
			Intent i = new Intent(this, RegActivity.class);
			i.putExtra("CODE", 1234);
			startActivity(i);
			break;
		// Uses the same delayed reload path as a pull-down gesture.
		case R.id.refresh:
			onRefresh();
			break;
		case R.id.checkupdate:
			// Only when the cached connectivity flag is set; the reply comes back through
			// UpdateVersionReceiver, which listens for PROCESS_RESPONSE and reads
			// "AppVersionResponseMessage".
			if (isInternetPresent) {
				// Internet Connection is Present
				// make HTTP requests
				Intent msgIntent = new Intent(this,
						UpdateVersionWebService.class);
				msgIntent
						.putExtra("AppVersionRequest",
								"http://schoolapp.example/getswupdate.asp");
				startService(msgIntent);
			}
			break;
		}
		return true;
	}

	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clears ViewConfiguration's private static sHasPermanentMenuKey by reflection so the
			// action bar shows its overflow button even on devices with a hardware menu key.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				// getDeclaredField throws rather than returning null when the field is absent, so
				// on such platforms the catch below swallows it and the menu is left as is.
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Method to change view pager
	public void runnable(final int size) {
		// Replaces both the handler and the runnable each time it is called, so callers remove
		// callbacks from the old pair before calling, as the touch listener does.
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					// Wraps from the last page back to the first without animation; for size 4,
					// page 3 goes to page 0 and page 1 goes to page 2.
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	/**
	 * Page callbacks are required by the interface but not used; page timing is driven by the
	 * touch listener and runnable instead.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
		}

	}

	// Class which send the request to server
	private class RequestImgTask extends
			AsyncTask<String, Void, List<Product>> {
		Throwable error;
		/**
		 * Held weakly so the task does not keep a finished activity alive while the request runs.
		 */
		private final WeakReference<Activity> activityWeakRef;

		public RequestImgTask(Activity context) {
			super();
			activityWeakRef = new WeakReference<Activity>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Product> doInBackground(String... urls) {
			try {
				// A null result from getJsonObject skips parsing, so the task returns whatever
				// products already held.
				JSONObject jsonObject = getJsonObject(urls[0]);
				if (jsonObject != null) {
					final boolean status = jsonObject.getBoolean("status");
					// Products are filled only when status is true and data is an object;
					// otherwise the data text is kept in message.
					if (status) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData != null) {
							// Fillup the data in product list
							products = JsonReader.getHome(jsonData);

						} else
							message = jsonObject.getString("data");
					} else
						message = jsonObject.getString("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return products;
		}

		/**
		 * Returns null on any failure, which doInBackground treats as no data.
		 */
		public JSONObject getJsonObject(String url) {
			JSONObject jsonObject = null;
			try {
				jsonObject = GetJSONObject.getJSONObject(url);
			} catch (Exception e) {

			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(List<Product> result) {
			super.onPostExecute(result);
			// Results are applied only while the activity is still running; a finishing activity
			// is left alone.
			if (activityWeakRef != null && !activityWeakRef.get().isFinishing()) {
				if (error != null && error instanceof IOException) {
					message = "time_out";
					showAlertDialog(message, true);
				} else if (error != null) {
					message = "error_occure";
					showAlertDialog(message, true);
				}
				// If no error occurred
				else {
					products = result;
					if (result != null) {
						// An empty product list leaves the pager without an adapter and no sliding
						// is scheduled.
						if (products == null || products.size() == 0) {
							return;
						}
						mViewPager.setAdapter(new ImageSlideAdapter(
								Studentselect.this, products,
								Studentselect.this));

						// Builds the slide runnable for this list size and schedules the first
						// automatic turn after 5 s.
						runnable(products.size());
						// Re-run Scheduler job
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY);
					}
				}
			}
		}
	}

	/**
	 * The first resume fetches products; later resumes reuse the loaded list and only restart the
	 * pager and the slide timer.
	 */
	@Override
	public void onResume() {
		// Getting JsonData from server
		if (products == null) {
			sendRequest();
		} else {
			// fill data in Product list
			mViewPager.setAdapter(new ImageSlideAdapter(Studentselect.this,
					products, Studentselect.this));
			runnable(products.size());
			// Re-run Scheduler job
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (task != null) {
			task.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacks(animateViewPager);
		}
		// A cancelled Timer cannot be rescheduled; sendRequest creates a new one whenever it runs
		// offline.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	// Send request to server
	private void sendRequest() {
		// if Internet is Available or Not
		boolean isConnectedToInternet = CheckNetworkConnection
				.isConnectionAvailable(Studentselect.this);
		if (isConnectedToInternet) {
			// Kept in the task field so onPause can cancel it.
			task = new RequestImgTask(Studentselect.this);
			task.execute(url);
		} else {
			// Offline, the local drawables rotate every 4 s after a 1 s delay. The Timer thread
			// posts to a Handler so the view changes on the main thread; onPause cancels it.
			final Handler mHandler = new Handler();
			final Runnable mUpdateResults = new Runnable() {
				public void run() {
					// show local images in viewPager view
					AnimateandSlideShow();
				}
			};

			int delay = 1000; // delay for 1 sec.

			int period = 4000; // repeat every 4 sec.

			timer = new Timer();

			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					mHandler.post(mUpdateResults);
				}
			}, delay, period);
			// set no internet message
			message = "no_internet_connection";
		}
	}

	// Delete cache of the app
	public static void deleteCache(Context context) {
		// Deletes the cache directory and everything below it; any exception is ignored and
		// nothing is reported.
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first delete: children go first because File.delete only removes empty directories.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				// Stops at the first child that cannot be deleted and reports false, leaving the
				// rest in place.
				if (!success) {
					return false;
				}
			}
		}
		// Plain files reach this line directly; directories reach it only after all children were
		// removed.
		return dir.delete();
	}

	private void AnimateandSlideShow() {
		int[] IMAGE_IDS = { R.drawable.a, R.drawable.b, R.drawable.c,
				R.drawable.d, R.drawable.e };

		// Cycles through the five local drawables by index modulo 5, so index 7 shows the third
		// image, c.
		mViewPager.setBackgroundResource(IMAGE_IDS[currentimageindex
				% IMAGE_IDS.length]);

		currentimageindex++;
	}

	/**
	 * Shows a non-cancelable OK dialog; when finish is true, pressing OK also closes this
	 * activity.
	 */
	public void showAlertDialog(String message, final boolean finish) {
		alertDialog = new AlertDialog.Builder(Studentselect.this).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish)
							Studentselect.this.finish();
					}
				});
		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onBackPressed() {
		// Back opens the home screen in a new task instead of finishing, so this activity stays in
		// the back stack.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Fetches and stores one page of updates for a student: it reads the highest stored update Id
	 * with the school code and mobile number, posts them to UPDATES_URL, and inserts each returned
	 * update into student_updates and, for event types, into CalendarEvents.
	 */
	public void updateJSONdata(String Prn) {
		// Latest stored update of this student
		Cursor c = db
				.rawQuery(
						"SELECT student_updates.Id,student_updates.Prn,student.SchoolCode,student.Mobileno FROM student_updates INNER JOIN student ON student_updates.Prn = student.Prn WHERE student_updates.Prn = ? ORDER BY student_updates.Id DESC LIMIT 1",
						new String[] { String.valueOf(Prn) });
		JSONParser jParser = new JSONParser();
		// Getting JSON from URL
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		// With no stored updates yet, school code and mobile come from the student row and the
		// last Id starts at "1".
		if (c.getCount() == 0) {
			Cursor firstc = db.rawQuery("SELECT Prn,SchoolCode,Mobileno FROM student WHERE Prn=?",
					new String[] { String.valueOf(Prn) });
			if (firstc != null) {
				firstc.moveToFirst();
				do {
					institute_code = firstc.getString(firstc.getColumnIndex("SchoolCode"));
					mobile_no = firstc.getString(firstc.getColumnIndex("Mobileno"));
					lastupdate_id = "1";
				} while (firstc.moveToNext());
				firstc.close();
			}
		}
		// The query is LIMIT 1, so this reads at most one row: the largest stored Id for the PRN.
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			do {
				lastupdate_id = c.getString(c.getColumnIndex("Id"));
				institute_code = c.getString(c.getColumnIndex("SchoolCode"));
				mobile_no = c.getString(c.getColumnIndex("Mobileno"));
			} while (c.moveToNext());
		}
		c.close();
		// Must be numeric; the value comes either from the stored Id column or from the "1"
		// default above.
		previous_id = Integer.parseInt(lastupdate_id);
		nameValuePair.add(new BasicNameValuePair(TAG_PRN, Prn));
		nameValuePair.add(new BasicNameValuePair("LastUpdateId",
				lastupdate_id));
		nameValuePair.add(new BasicNameValuePair("InstituteCode",
				institute_code));
		nameValuePair.add(new BasicNameValuePair("MobileNo", mobile_no));
		try {
			JSONObject json = jParser.makeHttpRequest(
					UPDATES_URL, "POST", nameValuePair);
			success = json.getInt(TAG_SUCCESS);

			// Only success 1 inserts rows; any other value stores nothing and ends the LoadUpdates
			// loop for this PRN.
			if (success == 1) {
				Updates = json.getJSONArray(TAG_UPDATES);
				for (int i = 0; i < Updates.length(); i++) {
					JSONObject jc = Updates.getJSONObject(i);
					Log.i("Updates.length", String.valueOf(Updates.length()));
					int updateid = jc.getInt(TAG_ID);
					String prn = jc.getString(TAG_PRN);
					String Ntitle = jc.getString(TAG_NOTIFICATION_TITLE);
					String Ntype = jc.getString(TAG_NOTIFICATION_TYPE);
					String Nsubjecthead = jc.getString(TAG_N_SUBJECTHEAD);
					String Ndescription = jc.getString(TAG_DESCRIPTION);
					String NLocation = jc.getString(TAG_LOCATION);
					String Ndate = jc.getString(TAG_DATE);
					String Estime = jc.getString(TAG_EVENTSTIME);
					String Eetime = jc.getString(TAG_EVENTETIME);
					String Nstatus = jc.getString(TAG_STATUS);
					String Ncreatedat = jc.getString(TAG_CREATEDAT);
					Log.i("JSON updateid", String.valueOf(updateid));
					Log.i("JSON Ntitle", String.valueOf(Ntitle));
					Log.i("JSON Ncreatedat", String.valueOf(Ncreatedat));
					// N_createdat is cut into its first 10 characters as a dash-separated date and
					// characters 11–18 as the time; the date parts are reversed, so YYYY-MM-DD
					// becomes DD-MM-YYYY.
					String ndate = Ncreatedat.substring(0, 10);
					String ntime = Ncreatedat.substring(11, 19);
					String date[] = ndate.split("-");
					ndate = date[2] + "-" + date[1] + "-" + date[0];
					// DateFormat.parse reads only the leading HH:mm and ignores the seconds, so
					// "14:05:00" becomes "2:05PM" after upper-casing the h:mma output.
					DateFormat inFormat = new SimpleDateFormat("kk:mm");
					try {
						Date parsedDate = inFormat.parse(ntime);
						DateFormat outFormat = new SimpleDateFormat("h:mma");
						ntime = outFormat.format(parsedDate).toUpperCase();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
					Ncreatedat = ndate + " " + ntime;
					Log.i("Updated Ncreatedat", String.valueOf(Ncreatedat));

					int Ncolorcode;
					// Colour seed: spaces are removed from the title and its first three character
					// codes are each added to a random offset.
					String sfirst = Ntitle.replace(" ", "");
					try {
						char first = sfirst.charAt(0);
						char second = sfirst.charAt(1);
						char third = sfirst.charAt(2);
						Random rnd = new Random();
						// For "Sports Day" the seed is "SportsDay": S=83, p=112, o=111, giving red
						// 83–207, green 112–211 and blue 111–210.
						Ncolorcode = Color.argb(255,
								rnd.nextInt(125) + first,
								rnd.nextInt(100) + second,
								rnd.nextInt(100) + third);
					} catch (Exception e) {
						e.printStackTrace();
						// A title with fewer than three non-space characters throws on charAt;
						// such rows get a purely random colour with red 0–124, green 0–99 and blue
						// 0–99.
						Random rnd = new Random();
						Ncolorcode = Color.argb(255, rnd.nextInt(125),
								rnd.nextInt(100), rnd.nextInt(100));
						Log.i("Ncolorcode", String.valueOf(Ncolorcode));
					}

					// Reset per update so a non-event row stores the text "null" for its event
					// date and time.
					edate = null;
					etime = null;
					if (Ntype.equals("EE") ||  Ntype.equals("GE") || Ntype.equals("HE")) {
						if (Estime != null) {
							Log.i("JSON Etime", String.valueOf(Estime));
							// Start date is the first 10 characters split on "/" and rejoined with
							// "-" in the same order; characters 11–17 give the time, whose leading
							// HH:mm is reformatted like the creation time.
							edate = Estime.substring(0, 10);
							etime = Estime.substring(11, 18);
							String Adate[] = edate.split("/");
							String Atime[] = etime.split(":");
							String temp[] = Atime[1].split(" ");
							edate = Adate[0] + "-" + Adate[1] + "-" + Adate[2];
							DateFormat inFormat2 = new SimpleDateFormat("kk:mm");
							try {
								Date parsedDate = inFormat2.parse(etime);
								DateFormat outFormat = new SimpleDateFormat(
										"h:mma");
								etime = outFormat.format(parsedDate)
										.toUpperCase();
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
							Log.i("Updated edate", String.valueOf(edate));
							Log.i("Updated etime", String.valueOf(etime));
							// The middle date part is taken as a month number; 3 gives "March" in
							// an English locale, so EventMonth becomes "March" followed by the
							// third date part.
							int monthint = Integer.parseInt(Adate[1]);
							String eventmonthname = getMonth(monthint);
							EventMonth = eventmonthname + " " + Adate[2];
						}
						if (Eetime != null) {
							Log.i("JSON Eetime", String.valueOf(Eetime));
							// End date and time are parsed the same way as the start values and
							// stored in edate1 and etime1.
							edate1 = Eetime.substring(0, 10);
							etime1 = Eetime.substring(11, 18);
							String Adate[] = edate1.split("/");
							String Atime[] = etime1.split(":");
							String temp[] = Atime[1].split(" ");
							edate1 = Adate[0] + "-" + Adate[1] + "-" + Adate[2];
							DateFormat inFormat2 = new SimpleDateFormat("kk:mm");
							try {
								Date parsedDate = inFormat2.parse(etime1);
								DateFormat outFormat = new SimpleDateFormat(
										"h:mma");
								etime1 = outFormat.format(parsedDate)
										.toUpperCase();
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
							Log.i("Updated eedate", String.valueOf(edate1));
							Log.i("Updated eetime", String.valueOf(etime1));
						}
						// Values are bound as text, absent ones as "null"
						db.execSQL("INSERT INTO CalendarEvents (EventId,SPrn,EventType,EventName,Location,StartDate,EventTime,EndDate,EventEndTime,Description,EventMonth,createdat) VALUES(?,?,?,?,?,?,?,?,?,?,?,?);",
								new Object[] {
										String.valueOf(updateid),
										String.valueOf(prn),
										String.valueOf(Ntype),
										String.valueOf(Ntitle),
										String.valueOf(NLocation),
										String.valueOf(edate),
										String.valueOf(etime),
										String.valueOf(edate1),
										String.valueOf(etime1),
										String.valueOf(Ndescription),
										String.valueOf(EventMonth),
										String.valueOf(Ncreatedat) });
						Log.i("Calendar Db", String.valueOf(updateid));
					}

					db.execSQL("INSERT INTO student_updates (Id,Prn,Title_Notification,Subjecthead,Description,NType,EventLocation,EventDate,EventTime,Status,NColor,createdat)"
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?);",
							new Object[] {
									String.valueOf(updateid),
									String.valueOf(prn),
									String.valueOf(Ntitle),
									String.valueOf(Nsubjecthead),
									String.valueOf(Ndescription),
									String.valueOf(Ntype),
									String.valueOf(NLocation),
									String.valueOf(edate),
									String.valueOf(etime),
									String.valueOf(Nstatus),
									String.valueOf(Ncolorcode),
									String.valueOf(Ncreatedat) });
					Log.i("DB saved", String.valueOf(updateid));
					// Holds the Id of the last row inserted on this page; the next call re-queries
					// the table rather than reading this field.
					update_id = updateid;

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any failure ends the paging for this student and closes the progress dialog
			// opened by LoadUpdates.
			success = 0;
			pDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			success = 0;
			pDialog.dismiss();
		}
	}

	/**
	 * Expects a 1-based month, 1 to 12; 0 gives index -1 and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getMonth(int month) {
		return new DateFormatSymbols().getMonths()[month - 1];
	}

	// Setting app for automatically update messages from the server after
	// predefined interval
	private void setRecurringAlarm(Context context) {

		Log.i("setRecurringAlarm", "C");
		// The alarm's first trigger is the current wall-clock time, so a newly set alarm fires
		// right away.
		long calendar = System.currentTimeMillis();
		Intent updates = new Intent(context, StartServiceReceiver.class);
		updates.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Log.i("setRecurringAlarm", String.valueOf(calendar));
		// FLAG_NO_CREATE only looks up an existing PendingIntent for StartServiceReceiver with
		// request code 0, so a repeating alarm is set only once and later calls leave it alone.
		boolean alarmRunning = (PendingIntent.getBroadcast(context, 0, updates,
				PendingIntent.FLAG_NO_CREATE) != null);
		Log.i("Alarm Running", String.valueOf(alarmRunning));

		if (alarmRunning == false) {
			Log.i("Alarm Running", "Alarm false");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, updates, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP repeating every 1000 × 60 × 30 = 1,800,000 ms, that is every 30 minutes,
			// even while the device sleeps.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar,
					1000 * 60 * 30, pendingIntent);
			Log.d("MyActivity", "Set alarmManager.setRepeating to: " + calendar);
		}
	}

	@Override
	public void onRefresh() {
		// After 500 ms it starts LoadUpdates when the cached flag says online; the swipe spinner
		// stops at once either way because LoadUpdates shows its own progress dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isInternetPresent) {
					// Load the updates
					new LoadUpdates().execute();
					swipeLayout.setRefreshing(false);
				} else {
					swipeLayout.setRefreshing(false);
				}

			}
		}, 500);
	}

	/**
	 * Shows every stored event whose start date and time exactly match the "date" and "time"
	 * default preferences, together with the owning student's name; if either preference is
	 * missing, nothing is shown.
	 */
	private void ShowAlarmNotification() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String rdate = sharedPref.getString("date", null);
		String rtime = sharedPref.getString("time", null);
		if (rdate != null && rtime != null) {
			// StartDate and EventTime hold the reformatted text written by updateJSONdata, for
			// example "2:05PM", so the preferences must use the same format to match.
			Cursor c2 = db
					.rawQuery(
							"SELECT * FROM CalendarEvents INNER JOIN student ON CalendarEvents.SPrn = student.Prn WHERE StartDate=? AND EventTime=?",
							new String[] { rdate, rtime });
			if (c2 != null && c2.getCount() > 0) {
				StringBuffer buffer = new StringBuffer();
				// A new cursor sits before the first row, so moveToNext visits every row, the
				// first included.
				while (c2.moveToNext()) {
					buffer.append(" " + c2.getString(c2.getColumnIndex("Name"))
							+ "\n");
					buffer.append("Event: "
							+ c2.getString(c2.getColumnIndex("EventName"))
							+ "\n");
					buffer.append("Location: "
							+ c2.getString(c2.getColumnIndex("Location"))
							+ "\n");
					buffer.append("Date: "
							+ c2.getString(c2.getColumnIndex("StartDate"))
							+ "\n");
					buffer.append("Time: "
							+ c2.getString(c2.getColumnIndex("EventTime"))
							+ "\n");
					buffer.append("Description: "
							+ c2.getString(c2.getColumnIndex("Description"))
							+ "\n\n");
				}

				showAlarmMessage("Event Details", buffer.toString());
			}
			c2.close();
		}
	}

	/**
	 * Cancelable info dialog whose OK only dismisses it.
	 */
	public void showAlarmMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Unregisters both receivers registered in onCreate; each must have been registered once, or
	 * unregisterReceiver throws.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * Receives every DownloadManager completion on the device and acts only on the APK this screen
	 * enqueued.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("E", "E");
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// downloadReference stays 0 until an update download is enqueued, and the
			// missing-extra default is -1, so other downloads do not match.
			if (downloadReference == id) {
				Log.v(LOG_TAG, "Downloading of the new app version complete");
				// Installation is offered only when the downloaded archive carries this app's
				// package name and the same signatures.
				if (!isSignedLikeThisApp(downloadReference)) {
					Log.w(LOG_TAG, "Downloaded app version is not signed like the installed app");
					return;
				}
				// start the installation of the latest version
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// Hands the downloaded file to the package installer through ACTION_VIEW with the
				// APK MIME type, as a new task.
				installIntent
						.setDataAndType(
								downloadManager
										.getUriForDownloadedFile(downloadReference),
								"application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
			}
		}
	};

	/**
	 * Returns true only when the download's file can be located, parses as a package with this
	 * app's package name, and has signatures equal, element by element and in order, to those of
	 * the installed app.
	 */
	private boolean isSignedLikeThisApp(long downloadId) {
		// downloadManager is set only after the user accepts the update prompt, so before that
		// every check fails.
		if (downloadManager == null) {
			return false;
		}
		String apkPath = null;
		Cursor dc = downloadManager.query(new DownloadManager.Query()
				.setFilterById(downloadId));
		if (dc != null) {
			if (dc.moveToFirst()) {
				String localUri = dc.getString(dc
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (localUri != null) {
					apkPath = Uri.parse(localUri).getPath();
				}
			}
			dc.close();
		}
		if (apkPath == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		// Returns null when the file cannot be parsed as a package, which the next check treats as
		// a failure.
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays pairwise, so the same certificates in a different
			// order or count give false.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Handles the version check result: a JSON object with success, latestVersion and appURI; only
	 * a higher latestVersion than the installed versionCode prompts the user.
	 */
	public class UpdateVersionReceiver extends BroadcastReceiver {

		public static final String PROCESS_RESPONSE = "com.example.myschool.intent.action.PROCESS_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("E", "E");
			String responseMessage = intent
					.getStringExtra("AppVersionResponseMessage");
			try {
				// Malformed JSON or a missing key raises JSONException, which is caught below so
				// no prompt appears.
				JSONObject responseObj = new JSONObject(responseMessage);
				boolean success = responseObj.getBoolean("success");
				if (success) {
					int latestVersion = responseObj.getInt("latestVersion");
					appURI = responseObj.getString("appURI");
					if (latestVersion > versionCode) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Studentselect.this);
						builder.setMessage(
								"There is newer version of SchoolApp available, click OK to upgrade now?")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Accepting enqueues the APK download into the
												// public Downloads folder under SchoolApp;
												// downloadReceiver later picks it up by the returned
												// reference.
												downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
												Uri Download_Uri = Uri
														.parse(appURI);
												DownloadManager.Request request = new DownloadManager.Request(
														Download_Uri);
												// Downloads are refused while roaming, so the
												// request waits until the device is on its home
												// network.
												request.setAllowedOverRoaming(false);
												request.setTitle("SchoolApp Download");
												request.setDestinationInExternalPublicDir(
														Environment.DIRECTORY_DOWNLOADS,
														"SchoolApp/SchoolApp.apk");
												downloadReference = downloadManager
														.enqueue(request);
											}
										})
								.setNegativeButton("Remind Later",
										new DialogInterface.OnClickListener() {
											// Remind Later does nothing; the prompt reappears only
											// on the next version check.
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
