/*
 * Lets the signed-in student pick a subject from a spinner, type a message and post both to the
 * school's web service, then keeps a local copy of any message the server accepts. onCreate reads
 * the student's PRN from SharedPreference and looks up that student's row in the local StudentDB
 * for SchoolCode, ClassCode and the photo. It also warns when there is no connection. onClick
 * checks connectivity and input, then starts PostCommunication, which shows a progress dialog,
 * posts the form and, when success is 1, inserts the row into SchoolCommunication and closes the
 * activity. The spinner listener and onClick hand post_title and post_message to the background
 * task through shared fields.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicatetoSchool extends Activity implements View.OnClickListener {
	Button bsend;
	EditText message;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	/**
	 * Endpoint that PostCommunication posts its form parameters to; the JSON reply is expected to
	 * carry the "success" and "message" keys.
	 */
	private static final String COMMUNICATION_URL ="http://portal.example/services/SchoolCommunication.php";
	/**
	 * post_title is set only by the spinner listener, and post_message is read from the text box
	 * on each send tap; both are read again on the background thread and in onPostExecute.
	 */
	String post_title, post_message;
	/**
	 * Both are filled from the student row in onCreate; only SchoolCode is sent to the server.
	 */
	String SchoolCode,ClassCode;
	CheckInternetConnection con;
	/**
	 * Refreshed on every send tap, so the value found in onCreate does not decide later sends.
	 */
	Boolean isInternetPresent = false;
	SQLiteDatabase sdb;
	Activity context = this;
	private SharedPreference sharedPreference;
	private String sprnpref;
	private String snamepref;
	RoundImage roundedImage;
	JSONParser jsonParser = new JSONParser();
	private ProgressDialog pDialog;
	private JSONArray Sdata = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicateschool);

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2ECC71")));
		
		initCustomSpinner();
		message = (EditText) findViewById(R.id.message);
		bsend = (Button) findViewById(R.id.bsend);
		bsend.setOnClickListener(this);
		
		con = new CheckInternetConnection(getApplicationContext());
		isInternetPresent = con.isConnectingToInternet();

		// Check for Internet connectivity
		if (!isInternetPresent) {
			// Going on after the alert means the screen is still built and the database still read
			// while offline.
			showsettingsAlert();
		}

		DatabaseHelper sob = new DatabaseHelper(this, "StudentDB", null,
				1);
		sdb = sob.getWritableDatabase();
		sharedPreference = new SharedPreference();
		sprnpref = sharedPreference.getPrnValue(context);
		snamepref = sharedPreference.getNameValue(context);
		// Spaces are stripped from the stored PRN before it is used as the lookup key, the sprn
		// parameter and the Prn of the saved row.
		sprnpref = sprnpref.replaceAll(" ", "");

		ImageView studentimage = (ImageView) findViewById(R.id.studentimage);

		// The first row supplies the school and class codes and the Image blob, which is decoded
		// into a Bitmap and shown through RoundImage.
		Cursor simage = sdb.rawQuery("SELECT * FROM student WHERE Prn=?",
				new String[] { sprnpref });
		if (simage != null) {
			simage.moveToFirst();
			SchoolCode=simage.getString(simage.getColumnIndex("SchoolCode"));
			ClassCode=simage.getString(simage.getColumnIndex("ClassCode"));
			Log.i("SC", SchoolCode);
			Log.i("CC", ClassCode);
			
			byte[] byteImage = simage.getBlob(simage
					.getColumnIndex("Image"));
			Bitmap bmimage = BitmapFactory.decodeByteArray(byteImage, 0,
					byteImage.length);
			roundedImage = new RoundImage(bmimage);
			studentimage.setImageDrawable(roundedImage);
		}
		simage.close();
	}

	@Override
	public void onClick(View v) {
		// Only the send button is handled, and connectivity is checked again because it may have
		// changed since onCreate.
		if (v == bsend) {
			isInternetPresent = con.isConnectingToInternet();
			// Check for Internet connectivity
			if (isInternetPresent) {
				post_message = message.getText().toString();
				// A send needs a chosen subject other than the "Select subject:" prompt and a
				// non-empty message; otherwise a dialog names what is missing.
				if (post_title != null && post_title != "Select subject:") {
					if (post_message != null && post_message != ""
							&& post_message.length() > 0
							&& post_message != "null") {
						new PostCommunication().execute();
					} else {
						showMessage("No content",
								"Please write some content to send.");
					}
				} else {
					showMessage("No subject", "Please select subject.");
				}
			} else {
				showsettingsAlert();
			}
		}
	}

	/**
	 * The prompt sits at index 0 of the subject list, and every selection, the prompt included, is
	 * copied into post_title.
	 */
	private void initCustomSpinner() {
		Spinner spinnerCustom = (Spinner) findViewById(R.id.title);
		// Spinner Drop down elements
		ArrayList<String> subject = new ArrayList<String>();
		subject.add("Select subject:");
		subject.add("Leave Application");
		subject.add("Homework issue");
		subject.add("Examination issue");
		subject.add("Payment/Fees");
		subject.add("Teaching issue");
		subject.add("Class Related issues");
		subject.add("Food Quality");
		subject.add("Study Material");
		subject.add("Other");

		CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(
				this, subject);

		spinnerCustom.setAdapter(customSpinnerAdapter);
		spinnerCustom
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Android also calls this for the spinner's initial selection, so
						// post_title holds the prompt text before the user picks anything.
						post_title = parent.getItemAtPosition(position)
								.toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Serves the subject strings to the spinner, building a fresh TextView for every row instead
	 * of reusing the recycled view. The closed view gets a down-arrow drawable, and the drop-down
	 * rows get larger text.
	 */
	public class CustomSpinnerAdapter extends BaseAdapter implements
			SpinnerAdapter {
		private ArrayList<String> asr;
		private final Context activity;

		public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
			this.asr = asr;
			activity = context;
		}

		@Override
		public int getCount() {
			return asr.size();
		}

		@Override
		public Object getItem(int i) {
			return asr.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			TextView txt = new TextView(CommunicatetoSchool.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(18);
			txt.setText(asr.get(position));
			txt.setTextColor(Color.parseColor("#000000"));
			// Only the prompt row is marked non-clickable in the drop-down.
			if (position == 0) {
				txt.setClickable(false);
			}
			return (txt);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(CommunicatetoSchool.this);
			txt.setPadding(16, 16, 16, 16);
			txt.setTextSize(16);

			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_down, 0);
			txt.setText(asr.get(i));
			txt.setTextColor(Color.parseColor("#000000"));

			return txt;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.allcommunication, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home starts Notifications instead of finishing this screen, and every item, unknown ids
		// included, returns true.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent Ei = new Intent(this, Notifications.class);
			startActivity(Ei);
			break;
		case R.id.allCommunication:
			Intent i = new Intent(this, NotifyCommunication.class);
			startActivity(i);
			break;
		case R.id.profile:
			Intent iprofile = new Intent(this, profile.class);
			startActivity(iprofile);
			break;
		case R.id.helpdesk:
			Intent icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;
		}
		return true;
	}

	/**
	 * Shows a cancelable dialog whose single OK button only dismisses it; used for the input
	 * checks in onClick.
	 */
	public void showMessage(String title, String message) {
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
	 * Offers to open the system settings; Cancel dismisses the dialog and starts Notifications
	 * instead.
	 */
	public void showsettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Sorry...!");

		// Setting Dialog Message
		alertDialog
				.setMessage("No Internet Connectivity.Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
						Intent icontact = new Intent(CommunicatetoSchool.this, Notifications.class);
						startActivity(icontact);
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Back starts Notifications as a new activity without calling super, so this activity is not
	 * finished here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Notifications.class);
		startActivity(intent);
	}

	/**
	 * Background Async Task that posts the communication to the school
	 * */
	class PostCommunication extends AsyncTask<String, String, String> {

		/**
		 * Holds the server's success code for onPostExecute, which saves the message only when it
		 * is 1; it stays 0 if the reply cannot be parsed.
		 */
		int success;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CommunicatetoSchool.this);
			pDialog.setMessage("Sending...");
			pDialog.setIndeterminate(false);
			// Cancelable, so the user can dismiss the dialog while the request keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending the communication; returns the server's message
		 * */
		protected String doInBackground(String... args) {

			// Stays null when the reply lacks the expected keys, and onPostExecute then shows
			// nothing.
			String reason = null;

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The four form fields the service receives, all taken from fields set on the UI
				// thread before execute().
				params.add(new BasicNameValuePair("sprn", sprnpref));
				params.add(new BasicNameValuePair("schoolcode", SchoolCode));
				params.add(new BasicNameValuePair("title", post_title));
				params.add(new BasicNameValuePair("message", post_message));
				
				Log.i("post_title", post_title);
				Log.i("post_message", post_message);

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(
						COMMUNICATION_URL, "POST", params);

				// Both branches read the same "message" key, so the server's text is shown
				// whatever the success value.
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					reason = json.getString(TAG_MESSAGE);
					} else {
					reason = json.getString(TAG_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return reason;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// A null result means no reply message was parsed, so no toast is shown and nothing is
			// stored.
			if (result != null) {
				Toast.makeText(CommunicatetoSchool.this, result,
						Toast.LENGTH_LONG).show();

				if (success == 1) {
					Date curDate = new Date();
		            // The pattern gives day/month/year followed by 12-hour time with an AM/PM
		            // marker, stored as text in place of the column's default timestamp.
		            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy h:mma");
		            String cdatetime = format.format(curDate);
		            
					// Only accepted messages are saved, under the stripped PRN; ComId comes from
					// the table's autoincrement, and DetailCommunicationActivity later looks rows
					// up by ComId and Prn.
					sdb.execSQL("INSERT INTO SchoolCommunication(Prn,Title,Message,createdat)"
							+ "VALUES(?,?,?,?);",
							new Object[] { sprnpref, post_title, post_message, cdatetime });
					// closed only now, once its progress dialog is dismissed
					finish();
				}
			}
		}
	}
}
